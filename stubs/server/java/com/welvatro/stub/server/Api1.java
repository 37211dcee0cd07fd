package com.welvatro.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend web service: INIT, accounts, codes, profile, uploads,
 * points (accounts), and communities, posts and replies (communities).
 */
abstract class Api1 extends Base {
	void accountRoutes() {
		on("init", () -> {
			M r = m("sys_web_service", root + WS, "sys_plugins", root + "plugins/", "msg_invite", ((M) seed.get("init")).s("msg_invite"));
			r.put("sys_pagesize", pagesize);
			return r;
		});
		on("client_login", () -> {
			M u = userByName(p("username"));
			if (u == null || !u.s("password").equals(p("password")))
				throw fail("用户名或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u.s("id"));
			return userOut(u, u, token);
		});
		on("third_save", () -> {
			throw fail("暂不支持第三方登录");
		});
		on("client_verify", () -> {
			if (userByName(need("username", "请输入手机号")) == null)
				throw fail("该用户名还没有注册");
			return null;
		});
		on("code_get", () -> {
			String name = need("username", "请输入手机号");
			if (is("keytype", "1")) {
				sendCode(name);
				return null;
			}
			M u = userByName(name);
			if (u == null)
				throw fail("该用户名还没有注册");
			if (!u.s("verifytype").equals("2"))
				sendCode(name);
			if (!u.s("verifytype").equals("1")) {
				if (u.s("email").isEmpty())
					throw fail("您还没有绑定邮箱");
				sendCode(u.s("email"));
			}
			return copy(u, "verifytype", "username", "email");
		});
		on("code_verify", () -> {
			String name = p("username");
			M u = userByName(name);
			boolean ok = name.contains("@") ? codeOk(name, p("email_code")) || codeOk(name, p("code"))
					: is("keytype", "1") ? codeOk(name, p("code"))
					: u != null && (is("keytype", "2") || codeOk(name, p("code"))) && (is("keytype", "3", "2") ? codeOk(u.s("email"), p("email_code")) : true);
			if (!ok)
				throw fail("验证码错误");
			String temp = UUID.randomUUID().toString();
			temps.put(temp, name);
			return m("temp_token", temp);
		});
		on("client_add", () -> {
			String name = p("username");
			if (!name.equals(temps.get(p("temp_token"))))
				throw fail("验证已过期，请重新获取验证码");
			if (userByName(name) != null)
				throw fail("该手机号已经被注册了");
			if (p("password").length() < 6 || p("password").length() > 16)
				throw fail("密码输入不正确，请输入6-16位密码");
			temps.remove(p("temp_token"));
			M u = user(newUser(name, p("password"), p("nickname").isEmpty() || p("nickname").equals("无") ? name : p("nickname")));
			M inviter = p("invitecode").isEmpty() ? null : user(p("invitecode")) != null ? user(p("invitecode")) : userByName(p("invitecode"));
			if (inviter != null) {
				u.set("memberinviteflag", "1");
				finance(inviter, "1", normal().i("invite_score"), "邀请好友注册");
			}
			return null;
		});
		on("password_reset", () -> {
			M u = userByName(temps.getOrDefault(p("temp_token"), ""));
			if (u == null)
				throw fail("验证已过期，请重新获取验证码");
			temps.remove(p("temp_token"));
			u.set("password", need("new_password", "请输入新密码"));
			return null;
		});
		on("password_save", () -> {
			M u = me();
			if (!u.s("password").equals(p("old_password")))
				throw fail("旧密码不正确");
			u.set("password", need("new_password", "请输入新密码"));
			return null;
		});
		on("password_verify", () -> {
			if (!me().s("password").equals(p("password")))
				throw fail("密码不正确");
			return null;
		});
		on("client_save", () -> {
			M u = me();
			String v = p("keyvalue");
			String[] keys = { "", "nickname", "sex", "born_district_name", "district_name", "birthday", "mobile", "email", "verifytype", "pushflag", "blogpushflag" };
			int k = num(p("keytype"));
			if (k < 1 || k >= keys.length)
				throw fail("参数错误");
			if (k == 6) {
				M o = userByName(v);
				if (o != null && o != u)
					throw fail("该手机号已经被注册了");
				u.set("username", v);
			}
			if (k == 8 && !v.equals("1") && u.s("email").isEmpty())
				throw fail("您还没有绑定邮箱");
			u.set(keys[k], v);
			return null;
		});
		on("client_get", () -> {
			M viewer = me();
			M u = must("user", p("id"), "该用户不存在");
			return userOut(u, viewer, p("token"));
		});
		on("file_upload", () -> {
			Object[] f = files.get("temp_file");
			if (f == null)
				throw fail("请选择文件");
			M u = me();
			String fn = (String) f[0];
			String name = id() + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : "");
			uploads.put(name, (byte[]) f[1]);
			String url = root + "uploads/" + name, kt = p("keytype"), keyid = p("keyid");
			switch (kt) {
			case "1":
				u.set("avatar", url, "avatarbig", url);
				break;
			case "4":
			case "13":
				M r = get(kt.equals("4") ? "blog" : "reply", keyid);
				if (r != null)
					r.set("audiourl", url, "duration", p("duration"));
				break;
			case "10":
				M g = get("group", keyid);
				if (g != null)
					g.set("imgurl", url, "imgurlbig", url);
				break;
			case "2":
			case "11":
			case "12":
				add("img", "client_id", u.s("id"), "keytype", kt, "keyid", keyid, "imgurl", url, "imgurlbig", url, "orderby", p("orderby"));
				M a = kt.equals("11") ? get("activity", keyid) : null;
				if (a != null && a.s("imgurl").isEmpty())
					a.set("imgurl", url, "imgurlbig", url, "posterurl", url, "posterurlbig", url);
				break;
			default:
			}
			return m("item1", url, "item2", kt.equals("8") || kt.equals("9") ? p("duration") : url);
		});
		on("finnace_list", () -> {
			M u = me();
			String kind = is("keytype", "2") ? "2" : "1";
			return page(newestFirst(all("finance", r -> r.s("client_id").equals(u.s("id")) && r.s("kind").equals(kind)
					&& (kind.equals("2") || !is("keyid", "1", "2") || r.s("inorout").equals(p("keyid"))))));
		});
		on("exchange_get", () -> page(List.of(normal())));
		on("time_get", () -> m("time", today()));
		on("district_list", () -> page(all("district", d -> d.s("parentid").equals(p("parentid").isEmpty() ? "0" : p("parentid")))));
		on("advice_add", () -> {
			add("advice", "client_id", myId(), "content", need("content", "请输入内容"));
			return null;
		});
		on("device_save", () -> {
			M u = me();
			u.set("deviceid", p("deviceid"), "devicetype", p("devicetype"));
			return null;
		});
		on("direction_list", () -> page(t("direction")));
		on("webview/parm/aboutus_list", () -> {
			M a = (M) seed.get("aboutus");
			return m("mobile", a.s("mobile"), "address", a.s("address"), "url", a.s("url"));
		});
	}

	M normal() {
		return (M) seed.get("normal");
	}

	void communityRoutes() {
	}
}
