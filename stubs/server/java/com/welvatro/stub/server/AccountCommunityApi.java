/*
 * Answers named requests about accounts and communities from in-memory tables. accountRoutes and
 * communityRoutes each register lambdas under a request name with on. A lambda reads request
 * fields through p, is and need, works on the tables shared through Base, and either returns the
 * reply data or throws a failure. Sign-up and password reset need a fixed order of calls:
 * code_verify checks the codes and stores a one-off temp_token in temps, which client_add or
 * password_reset then consumes. client_login adds a random token to tokens, and password_reset
 * drops every token of that user. commOut and blogOut copy a stored row and add the viewer's
 * membership, marks, counts and author fields before results are paged out.
 */
package com.welvatro.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend web service: INIT, accounts, codes, profile, uploads,
 * points (accounts), and communities, posts and replies (communities).
 */
abstract class AccountCommunityApi extends Base {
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
			tokens.values().removeIf(u.s("id")::equals);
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

	M mem(String cmty, String uid) {
		return one("cmty_member", r -> r.s("cmty_id").equals(cmty) && r.s("client_id").equals(uid));
	}

	boolean joined(String cmty, String uid) {
		M r = mem(cmty, uid);
		return r != null && r.s("status").equals("1");
	}

	M commOut(M c, String viewer) {
		M r = new M();
		r.putAll(c);
		M me = mem(c.s("id"), viewer), sub = one("cmty_sub", x -> x.s("cmty_id").equals(c.s("id")) && x.s("client_id").equals(viewer));
		M u = user(viewer);
		List<?> hot = (List<?>) c.get("hotmobile_items");
		return r.set("membercount", all("cmty_member", x -> x.s("cmty_id").equals(c.s("id")) && x.s("status").equals("1")).size(),
				"applymembercount", all("cmty_member", x -> x.s("cmty_id").equals(c.s("id")) && x.s("status").equals("0")).size(),
				"groupcount", all("group_cmty", x -> x.s("cmty_id").equals(c.s("id"))).size(),
				"adminapplycount", all("admin_apply", x -> x.s("cmty_id").equals(c.s("id"))).size(),
				"joinflag", me == null ? "0" : me.s("status").equals("1") ? "1" : "2", "roletype", me == null ? "0" : me.s("roletype"),
				"remarkname", me == null ? "" : me.s("remarkname"), "subflag", sub == null ? "0" : "1", "remindflag", sub == null ? "0" : "1",
				"defaultflag", u != null && u.s("default_cmty_id").equals(c.s("id")) ? "1" : "0", "hotmobile_count", hot == null ? 0 : hot.size());
	}

	List<M> imgs(String keytype, String keyid) {
		List<M> l = new ArrayList<>();
		for (M i : all("img", x -> x.s("keytype").equals(keytype) && x.s("keyid").equals(keyid)))
			l.add(copy(i, "id", "client_id", "keytype", "keyid", "imgurl", "imgurlbig", "content", "orderby"));
		return l;
	}

	boolean flag(String table, String keyid, String uid) {
		return one(table, x -> x.s("keyid").equals(keyid) && x.s("client_id").equals(uid)) != null;
	}

	/** set or clear a (user, item) mark such as a like or a collection */
	void mark(String table, String keyid, String uid, boolean on) {
		del(table, x -> x.s("keyid").equals(keyid) && x.s("client_id").equals(uid));
		if (on)
			add(table, "keyid", keyid, "client_id", uid);
	}

	/** the author fields of an item written by a user, as the viewer sees them */
	M author(M r, String uid, String viewer) {
		M u = user(uid), f = friendOf(viewer, uid);
		return r.set("client_id", uid, "nickname", u == null ? "" : u.s("nickname"), "avatar", u == null ? "" : u.s("avatar"), "sex", u == null ? "" : u.s("sex"),
				"friendflag", f == null ? "0" : "1", "friendname", f == null ? "" : f.s("remarkname"));
	}

	int replies(String keytype, String keyid) {
		return all("reply", x -> x.s("keytype").equals(keytype) && x.s("keyid").equals(keyid)).size();
	}

	M blogOut(M b, String viewer) {
		M r = new M();
		r.putAll(b);
		author(r, b.s("client_id"), viewer);
		M m = mem(b.s("cmty_id"), b.s("client_id"));
		M type = get("blog_type", b.s("type_id"));
		List<M> im = imgs("2", b.s("id"));
		return r.set("cmty_roletype", m == null ? "0" : m.s("roletype"), "cmty_remarkname", m == null ? "" : m.s("remarkname"), "name", type == null ? "" : type.s("name"),
				"goodflag", flag("good", b.s("id"), viewer) ? "1" : "0", "loveflag", flag("love", b.s("id"), viewer) ? "1" : "0",
				"subflag", flag("blog_sub", b.s("id"), viewer) ? "1" : "0", "goodcount", all("good", x -> x.s("keyid").equals(b.s("id"))).size(),
				"replycount", replies("2", b.s("id")), "imgcount", im.size(), "imgItems", im)
				.def("spread_nickname,spread_avatar,spread_avatarbig,spread_type,spread_url,relay_imgurl,relay_content,duration,audiourl");
	}

	/** what a forward shows of the item it forwards (relaytype 1 blog, 2 activity, 3 group, 4 community, 5 shop, 6 news) */
	String[] relay(String type, String id) {
		String[][] k = { {}, { "blog", "content" }, { "activity", "name" }, { "group", "name" }, { "cmty", "name" }, { "shop", "name" }, { "shop_blog", "content" } };
		int t = num(type);
		M r = t > 0 && t < k.length ? get(k[t][0], id) : null;
		if (r == null)
			return new String[] { "", "" };
		String img = r.s(t == 1 || t == 6 ? "" : t == 4 || t == 5 ? "avatar" : "imgurl");
		if (t == 1 || t == 6) {
			List<M> im = imgs(t == 1 ? "2" : "-9", id);
			img = im.isEmpty() ? "" : im.get(0).s("imgurl");
		}
		return new String[] { r.s(k[t][1]), img };
	}

	List<M> blogs(String viewer, java.util.function.Predicate<M> f) {
		List<M> l = new ArrayList<>();
		for (M b : newestFirst(all("blog", f)))
			l.add(blogOut(b, viewer));
		return l;
	}

	void communityRoutes() {
		on("cmty_list", () -> {
			String viewer = meOpt() != null ? myId() : p("client_id"), city = p("district_name"), kt = p("keytype");
			List<M> l = all("cmty", c -> !c.s("service").equals("1") && (city.isEmpty() || city.equals("无") || c.s("city").equals(city)));
			if ((kt.equals("1") || kt.equals("3") || kt.equals("6")) && l.isEmpty())
				throw new Fail(700, "该城市暂未开通");
			if (kt.equals("2") || kt.equals("7"))
				l.removeIf(c -> !joined(c.s("id"), viewer));
			if (kt.equals("4"))
				l.removeIf(c -> !c.s("name").contains(p("keyid")));
			if (kt.equals("5"))
				l.removeIf(c -> one("group_cmty", x -> x.s("group_id").equals(p("keyid")) && x.s("cmty_id").equals(c.s("id"))) == null);
			if (kt.equals("1") || kt.equals("6"))
				l.removeIf(c -> !c.s("hot").equals("1"));
			if (kt.equals("3"))
				l.sort(java.util.Comparator.comparingDouble(c -> dist(c, p("keyid"))));
			List<M> r = new ArrayList<>();
			for (M c : l)
				r.add(commOut(c, viewer));
			return page(r);
		});
		on("cmty_get", () -> commOut(must("cmty", p("id"), "社区不存在"), me().s("id")));
		on("cmty_operate", () -> {
			M u = me();
			if (is("keytype", "2") && is("cmty_id", "0", "")) {
				u.set("default_cmty_id", "0");
				return null;
			}
			M c = must("cmty", p("cmty_id"), "社区不存在");
			String cid = c.s("id"), uid = u.s("id");
			M m = mem(cid, uid);
			switch (p("keytype")) {
			case "1":
				if (m != null)
					throw fail(m.s("status").equals("1") ? "您已经加入该社区" : "您的申请正在审核中");
				boolean check = !c.s("verifytype").equals("1"); // verifytype 1: no verification
				M nm = add("cmty_member", "cmty_id", cid, "client_id", uid, "roletype", "1", "status", check ? "0" : "1", "group_id", p("group_id"),
						"remarkname", "", "answer", p("answer"));
				if (check)
					for (M a : all("cmty_member", x -> x.s("cmty_id").equals(cid) && x.s("roletype").equals("4")))
						notice(a.s("client_id"), "1", "8", nm.s("id"), u.s("nickname") + "申请加入" + c.s("name") + "：" + p("answer"), u);
				else if (u.s("default_cmty_id").equals("0"))
					u.set("default_cmty_id", cid);
				break;
			case "2": // default community
				if (m == null || !m.s("status").equals("1"))
					throw fail("您还没有加入该社区");
				u.set("default_cmty_id", cid);
				break;
			case "3":
				if (m == null)
					throw fail("您还没有加入该社区");
				t("cmty_member").remove(m);
				if (u.s("default_cmty_id").equals(cid))
					u.set("default_cmty_id", "0");
				break;
			case "4":
			case "5":
				del("cmty_sub", x -> x.s("cmty_id").equals(cid) && x.s("client_id").equals(uid));
				if (p("keytype").equals("4"))
					add("cmty_sub", "cmty_id", cid, "client_id", uid);
				break;
			default:
				throw fail("参数错误");
			}
			return null;
		});
		on("cmty_client_group_list", () -> page(all("cmty_group", g -> g.s("cmty_id").equals(p("cmty_id")))));
		on("cmty_client_group_operate", () -> {
			me();
			String cid = p("cmty_id");
			switch (p("keytype")) {
			case "1":
				add("cmty_group", "cmty_id", cid, "name", need("name", "请输入分组名称"), "content", "");
				break;
			case "2":
				must("cmty_group", p("id"), "分组不存在").set("name", need("name", "请输入分组名称"));
				break;
			case "3":
				del("cmty_group", g -> g.s("id").equals(p("id")));
				for (M m : all("cmty_member", x -> x.s("group_id").equals(p("id"))))
					m.set("group_id", "0");
				break;
			default:
				for (String uid : p("name").split(","))
					if (mem(cid, uid) != null)
						mem(cid, uid).set("group_id", p("id"));
			}
			return null;
		});
		on("cmty_mobile_list", () -> {
			List<M> l = new ArrayList<>();
			for (M x : all("cmty_mobile", x -> x.s("cmty_id").equals(p("cmty_id")))) {
				M r = new M();
				r.putAll(x);
				l.add(r.set("itemsCount", ((List<?>) x.get("items")).size()));
			}
			return page(l);
		});
		on("city_apply_add", () -> {
			if (is("keytype", "2"))
				me();
			add("city_apply", "client_id", myId(), "keytype", p("keytype"), "name", need("name", "姓名不能为空"), "mobile", need("mobile", "电话不能为空"), "qq", p("qq"),
					"content", p("content"), "district_name", p("district_name"));
			return null;
		});
		on("cmty_admin_apply_add", () -> {
			M u = me();
			must("cmty", p("cmty_id"), "社区不存在");
			if (u.i("score") < num(p("score")))
				throw fail("您的积分不足");
			if (one("admin_apply", x -> x.s("cmty_id").equals(p("cmty_id")) && x.s("client_id").equals(u.s("id"))) != null)
				throw fail("您已经申请过了");
			add("admin_apply", "cmty_id", p("cmty_id"), "client_id", u.s("id"), "name", p("name"), "mobile", p("mobile"), "qq", p("qq"), "email", p("email"), "score", p("score"));
			return null;
		});
		on("service_cmty_get", () -> {
			M c = one("cmty", x -> x.s("service").equals("1") && x.s("city").equals(p("district_name")));
			return m("id", c == null ? "0" : c.s("id"));
		});
		on("marquee_list", () -> {
			if (is("keytype", "5"))
				return page(blogs(myId(), b -> b.s("cmty_id").equals(p("keyid")) && b.s("blogtype").equals("2")));
			return page(all("marquee", a -> a.s("keytype").equals(p("keytype")) && a.s("keyid").equals(p("keyid"))));
		});
		on("blog_type_list", () -> page(all("blog_type", x -> x.s("cmty_id").equals("0") || x.s("cmty_id").equals(p("cmty_id")))));
		on("blog_list", () -> {
			String uid = me().s("id"), kw = p("keyid");
			switch (p("keytype")) {
			case "1":
				return page(blogs(uid, b -> b.s("cmty_id").equals(p("cmty_id")) && b.s("blogtype").equals("1") && (kw.equals("0") || b.s("type_id").equals(kw))));
			case "2":
				return page(blogs(uid, b -> b.s("cmty_id").equals(p("cmty_id")) && b.s("topflag").equals("1")));
			case "3":
				return page(blogs(uid, b -> flag("love", b.s("id"), uid)));
			case "4": // my posts
				return page(blogs(uid, b -> b.s("client_id").equals(uid)));
			default:
				return page(blogs(uid, b -> b.s("cmty_id").equals(p("cmty_id")) && b.s("content").contains(kw)));
			}
		});
		on("blog_get", () -> blogOut(must("blog", p("id"), "帖子不存在或已删除"), me().s("id")));
		on("blog_add", () -> {
			M u = me();
			M c = must("cmty", p("cmty_id"), "社区不存在");
			if (!joined(c.s("id"), u.s("id")))
				throw fail("您还没有加入该社区");
			String[] rel = relay(p("relaytype"), p("relay_id"));
			M b = add("blog", "client_id", u.s("id"), "cmty_id", c.s("id"), "type_id", p("type_id"), "blogtype", "1", "content", p("content"), "topflag", "0",
					"relaytype", p("relaytype").isEmpty() ? "0" : p("relaytype"), "relay_id", p("relay_id"), "relay_content", rel[0], "relay_imgurl", rel[1]);
			finance(u, "2", 2, "发帖");
			return m("id", b.s("id"));
		});
		on("blog_saveoperate", () -> {
			M u = me();
			String id = p("id"), uid = u.s("id");
			M b = get("blog", id) != null ? get("blog", id) : must("shop_blog", id, "帖子不存在或已删除");
			switch (p("keytype")) {
			case "1":
				M m = mem(b.s("cmty_id"), uid);
				if (!b.s("client_id").equals(uid) && (m == null || m.s("roletype").equals("1")))
					throw fail("您没有删除权限");
				t("blog").remove(b);
				break;
			case "2":
			case "4":
				mark("good", id, uid, is("keytype", "2"));
				break;
			case "3":
			case "5":
				mark("love", id, uid, is("keytype", "3"));
				break;
			case "6":
			case "7":
				mark("blog_sub", id, uid, is("keytype", "6"));
				break;
			default:
				throw fail("参数错误");
			}
			return null;
		});
		on("reply_list", () -> {
			String kt = p("keytype"), id = p("keyid");
			List<M> l = new ArrayList<>();
			List<M> rs = all("reply", x -> kt.equals("7") ? x.s("shop_id").equals(id) : x.s("keytype").equals(kt) && x.s("keyid").equals(id));
			for (M r : kt.equals("7") ? newestFirst(rs) : rs) { // a shop's reviews newest first; floors (沙发, 1楼…) oldest first
				M o = new M();
				o.putAll(r);
				List<M> im = imgs("12", r.s("id"));
				l.add(author(o, r.s("client_id"), "0").set("imgcount", im.size(), "imgItems", im));
			}
			return page(l);
		});
		on("reply_add", () -> {
			M u = me();
			String kt = p("keytype"), id = p("keyid");
			String[] owners = { "", "", "blog", "activity", "activity", "", "", "coupon_recv", "", "shop_blog", "shop" };
			int k = num(kt);
			M item = k > 0 && k < owners.length && !owners[k].isEmpty() ? must(owners[k], id, "评论的内容不存在") : null;
			if (item == null)
				throw fail("参数错误");
			String shop = k == 10 ? id : k == 7 ? get("coupon", item.s("coupon_id")).s("shop_id") : "";
			M r = add("reply", "client_id", u.s("id"), "keytype", kt, "keyid", id, "shop_id", shop, "content", p("content"), "replytype", p("replytype"),
					"parentid", p("parentid").isEmpty() ? "0" : p("parentid"), "parentcontent", p("parentcontent"), "duration", "0", "audiourl", "");
			if (k == 7) // a received coupon (its receipt id)
				item.set("replyflag", "1");
			String owner = item.s("client_id");
			if (k == 2 || k == 3 || k == 4) {
				java.util.Set<String> to = new java.util.LinkedHashSet<>();
				to.add(owner);
				M parent = get("reply", p("parentid"));
				if (parent != null)
					to.add(parent.s("client_id"));
				for (M s : all("blog_sub", x -> x.s("keyid").equals(id)))
					to.add(s.s("client_id"));
				to.remove(u.s("id"));
				to.remove("");
				for (String t : to)
					notice(t, k == 2 ? "2" : "4", kt, id, u.s("nickname") + "评论了：" + p("content"), u);
			}
			finance(u, "2", 1, "评论");
			return m("id", r.s("id"));
		});
	}
}
