/*
 * In-memory request handlers for the app's activity, group, friend, notice, shop, coupon,
 * membership, gift and payment actions, registered by name through activityRoutes and shopRoutes.
 * Each handler reads request parameters, identifies the caller, then filters, adds, edits or
 * deletes records in named shared tables such as activity, act_member, group_member, notice,
 * coupon_recv and trade. Responses are built by helpers like actOut, groupOut, shopOut, couponOut,
 * newsOut and goodsOut, which copy a stored record and add fields derived from other tables and
 * from the viewer. Point changes go through finance, and trade records an order before handing
 * back a payment string.
 */
package com.welvatro.stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend web service: activities with sign-ups, duty staff and
 * roll call; groups, friends, users and notices (activityRoutes); shops, coupons, news, goods,
 * membership, merchants and payment signing (shopRoutes).
 */
abstract class ActivityShopApi extends AccountCommunityApi {
	M am(String act, String uid) {
		return one("act_member", x -> x.s("act_id").equals(act) && x.s("client_id").equals(uid));
	}

	M actOut(M a, String viewer) {
		M r = new M();
		r.putAll(a);
		author(r, a.s("client_id"), viewer);
		M t = get("activity_type", a.s("type_id")), me = am(a.s("id"), viewer);
		List<M> im = imgs("11", a.s("id"));
		boolean end = a.s("endflag").equals("1") || a.s("mainendtime").compareTo(now()) < 0;
		return r.set("type_name", t == null ? "" : t.s("name"), "now_datetime", now(), "endflag", end ? "1" : "0",
				"membercount", all("act_member", x -> x.s("act_id").equals(a.s("id")) && x.s("checktype").equals("1")).size(),
				"applymembercount", all("act_member", x -> x.s("act_id").equals(a.s("id")) && x.s("checktype").equals("0")).size(),
				"joinflag", me != null && me.s("checktype").equals("1") ? "1" : "0", "checkflag", me != null && me.s("checktype").equals("0") ? "1" : "0",
				"dutyflag", a.s("client_id").equals(viewer) || me != null && me.s("roletype").equals("2") ? "1" : "0", "imgItems", im, "area_name", areaNames(a))
				.def("posterurl,posterurlbig,imgurl,imgurlbig");
	}

	String areaNames(M a) {
		List<String> l = new ArrayList<>();
		for (String id : a.s("areaids").split(","))
			if (get("cmty", id) != null)
				l.add(get("cmty", id).s("name"));
		return String.join(",", l);
	}

	List<M> acts(String viewer, List<M> l) {
		List<M> r = new ArrayList<>();
		for (M a : l)
			r.add(actOut(a, viewer));
		return r;
	}

	M gm(String group, String uid) {
		return one("group_member", x -> x.s("group_id").equals(group) && x.s("client_id").equals(uid));
	}

	M groupOut(M g, String viewer) {
		M r = new M();
		r.putAll(g);
		M me = gm(g.s("id"), viewer);
		return r.set("membercount", all("group_member", x -> x.s("group_id").equals(g.s("id")) && x.s("status").equals("1")).size(),
				"onlinemembercount", all("group_member", x -> x.s("group_id").equals(g.s("id")) && x.s("status").equals("1") && tokens.containsValue(x.s("client_id"))).size(), // logged in
				"applymembercount", all("group_member", x -> x.s("group_id").equals(g.s("id")) && x.s("status").equals("0")).size(),
				"joinflag", me != null && me.s("status").equals("1") ? "1" : "0", "admintype", me == null ? "0" : me.s("admintype"),
				"remarkname", me == null ? "" : me.s("remarkname"), "hideflag", me == null ? "0" : me.s("hideflag"));
	}

	M myGroupAdmin(M u, String gid) {
		M g = must("group", gid, "群组不存在"), m = gm(gid, u.s("id"));
		if (m == null || m.s("admintype").equals("0"))
			throw fail("您不是群管理员");
		return g;
	}

	void friends(String a, String b, String groupOfA) {
		if (friendOf(a, b) == null)
			add("friend", "client_id", a, "friend_id", b, "group_id", groupOfA, "remarkname", "", "hideflag", "0");
	}

	M noticeOut(M n) {
		M r = new M();
		r.putAll(n);
		M from = user(n.s("from_id"));
		if (from != null)
			r.set("nickname", from.s("nickname"), "avatar", from.s("avatar"));
		return r;
	}

	void activityRoutes() {
		on("activity_type_list", () -> {
			List<M> l = new ArrayList<>();
			for (M t : t("activity_type"))
				l.add(copy(t, "id", "name").set("itemsCount", all("activity", a -> a.s("type_id").equals(t.s("id")) && a.s("city").equals(p("district_name"))).size()));
			return page(l);
		});
		on("activity_list", () -> {
			String viewer = meOpt() != null ? myId() : p("client_id"), kt = p("keytype"), kw = p("keyid"), city = p("district_name");
			List<M> l = newestFirst(all("activity", a -> city.isEmpty() || city.equals("无") || a.s("city").equals(city)));
			if (kt.equals("1")) {
				List<M> types = new ArrayList<>();
				for (M t : t("activity_type")) {
					List<M> in = acts(viewer, all("activity", a -> a.s("type_id").equals(t.s("id")) && l.contains(a)));
					types.add(copy(t, "id", "name").set("itemsCount", in.size(), "items", newestFirst(in)));
				}
				return page(types);
			}
			switch (kt) {
			case "4":
				l.removeIf(a -> kw.equals("0") ? !a.s("client_id").equals(viewer) : am(a.s("id"), viewer) == null); // 0 held, 1 joined
				break;
			case "5":
				l.removeIf(a -> !a.s("name").contains(kw) && !a.s("content").contains(kw));
				break;
			case "7":
				// a group's activities: those its members hold
				l.removeIf(a -> !a.s("group_id").equals(kw) && (gm(kw, a.s("client_id")) == null || !gm(kw, a.s("client_id")).s("status").equals("1")));
				break;
			default:
				if (!p("type_id").equals("0") && !p("type_id").isEmpty())
					l.removeIf(a -> !a.s("type_id").equals(p("type_id")));
				if (is("paytype", "1", "2"))
					l.removeIf(a -> !a.s("paytype").equals(p("paytype")));
				if (kt.equals("3") || is("orderby", "3"))
					l.sort(java.util.Comparator.comparingDouble(a -> dist(a, kt.equals("3") ? kw : p("keyid"))));
				if (kt.equals("6") || is("orderby", "2"))
					l.sort((x, y) -> all("act_member", m -> m.s("act_id").equals(y.s("id"))).size() - all("act_member", m -> m.s("act_id").equals(x.s("id"))).size());
			}
			return page(acts(viewer, l));
		});
		on("activity_get", () -> actOut(must("activity", p("id"), "活动不存在"), me().s("id")));
		on("activity_add", () -> {
			M u = me();
			need("name", "请输入活动标题");
			M a = is("id", "0") ? add("activity", "client_id", u.s("id"), "endflag", "0", "imgurl", "", "posterurl", "", "group_id", "0")
					: must("activity", p("id"), "活动不存在");
			if (!a.s("client_id").equals(u.s("id")))
				throw fail("只有发起人可以修改活动");
			for (String k : new String[] { "name", "content", "type_id", "mainbegintime", "mainendtime", "signupbegintime", "signupendtime", "lng", "lat", "address",
					"maxmembercount", "paytype", "payprice", "repeatflag", "signupcheckflag", "signupareatype", "areaids", "signuptype" })
				a.set(k, k.endsWith("time") && p(k).length() == 16 ? p(k) + ":00" : p(k)); // times come as yyyy-MM-dd HH:mm, go out with seconds
			a.set("city", p("district_name"), "district_name", p("address"), "posterurlbig", a.s("posterurl")); // the app shows district_name as the place
			return m("id", a.s("id"));
		});
		on("activity_client_list", () -> {
			me();
			String id = p("id"), kt = p("keytype");
			M a = must("activity", id, "活动不存在");
			List<M> l = new ArrayList<>();
			for (M m : all("act_member", x -> x.s("act_id").equals(id) && (kt.equals("4") ? true : x.s("checktype").equals("1"))
					&& (kt.equals("2") ? x.s("roletype").equals("2") : kt.equals("3") ? !x.s("roletype").equals("2") : true))) {
				M r = new M();
				r.putAll(m);
				l.add(author(r, m.s("client_id"), a.s("client_id")));
			}
			return page(kt.equals("4") ? newestFirst(l) : l);
		});
		on("activity_operate", () -> {
			M u = me();
			String id = p("id"), uid = u.s("id"), who = p("keyid");
			M a = must("activity", id, "活动不存在");
			boolean owner = a.s("client_id").equals(uid), duty = owner || am(id, uid) != null && am(id, uid).s("roletype").equals("2");
			int kt = num(p("keytype"));
			if (kt >= 2 && kt != 4 && kt != 10 && !duty)
				throw fail("您没有管理权限");
			M m = kt == 1 || kt == 4 || kt == 10 ? am(id, uid) : am(id, who);
			switch (kt) {
			case 1:
				if (m != null)
					throw fail("您已经报名了");
				if (a.s("endflag").equals("1") || a.s("signupendtime").compareTo(now()) < 0)
					throw fail("报名已截止");
				if (a.s("signupareatype").equals("2") && !a.s("areaids").equals("无") && java.util.Arrays.stream(a.s("areaids").split("[,，\\s]+")).noneMatch(c -> joined(c, uid)))
					throw fail("该活动仅限指定社区的居民报名");
				int count = 0;
				for (M x : all("act_member", x -> x.s("act_id").equals(id)))
					count += Math.max(1, x.i("peoplecount"));
				if (a.i("maxmembercount") > 0 && count + Math.max(1, num(p("peoplecount"))) > a.i("maxmembercount"))
					throw fail("报名人数已满");
				boolean check = a.s("signupcheckflag").equals("1");
				add("act_member", "act_id", id, "client_id", uid, "roletype", "0", "checktype", check ? "0" : "1", "signcontent", p("content"),
						"peoplecount", p("peoplecount").isEmpty() ? "0" : p("peoplecount"), "status", "0");
				if (check)
					notice(a.s("client_id"), "4", "3", id, u.s("nickname") + "报名了活动：" + a.s("name") + "，请审核", u);
				else
					accepted(a, uid);
				break;
			case 2:
				a.set("endflag", "1");
				for (M x : all("act_member", x -> x.s("act_id").equals(id)))
					notice(x.s("client_id"), "4", "3", id, "活动 " + a.s("name") + " 已结束", null);
				break;
			case 3:
				a.set("repeatflag", "0");
				break;
			case 4:
				if (m == null)
					throw fail("您还没有报名");
				t("act_member").remove(m);
				del("notice", n -> n.s("client_id").equals(uid) && n.s("keytype").equals("-1") && n.s("keyid").equals(id));
				break;
			case 5:
				if (user(who) == null)
					throw fail("该居易号不存在");
				if (m == null)
					m = add("act_member", "act_id", id, "client_id", who, "checktype", "1", "signcontent", "", "peoplecount", "1", "status", "0");
				m.set("roletype", "2");
				break;
			case 6:
			case 8:
			case 9:
			case 11:
				if (m == null)
					throw fail("该成员没有报名");
				if (kt == 6)
					m.set("status", p("status"));
				else if (kt == 11)
					m.set("roletype", "0");
				else {
					m.set("checktype", kt == 8 ? "1" : "2");
					if (kt == 8)
						accepted(a, who);
					else
						notice(who, "4", "3", id, "您报名的活动 " + a.s("name") + " 未通过审核", null);
				}
				break;
			case 7:
				a.set("rollcallnum", p("num"), "rollcallnote", p("note"));
				for (M x : all("act_member", x -> x.s("act_id").equals(id) && x.s("status").equals("1")))
					if (user(x.s("client_id")) != null)
						finance(user(x.s("client_id")), "2", 5, "参加活动 " + a.s("name"));
				break;
			case 10:
				del("notice", n -> n.s("client_id").equals(uid) && n.s("keytype").equals("-1") && n.s("keyid").equals(id));
				break;
			case 12:
				StringBuilder csv = new StringBuilder("居易号,昵称,人数,报名信息\n");
				for (M x : all("act_member", x -> x.s("act_id").equals(id)))
					csv.append(x.s("client_id")).append(',').append(nick(x.s("client_id"))).append(',').append(x.s("peoplecount")).append(',').append(x.s("signcontent")).append('\n');
				String name = id() + ".csv";
				uploads.put(name, csv.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
				log("EXPORT " + u.s("email") + " " + root + "uploads/" + name);
				break;
			default:
				throw fail("参数错误");
			}
			return null;
		});
		on("group_list", () -> {
			M u = me();
			String uid = u.s("id"), kt = p("keytype"), kw = p("keyid");
			List<M> l = newestFirst(t("group"));
			switch (kt) {
			case "1":
			case "5":
				// keytype 1: keyid 1 created, 0 joined, 2 managed; keytype 5: all of mine
				l.removeIf(g -> gm(g.s("id"), uid) == null || !gm(g.s("id"), uid).s("status").equals("1") || kt.equals("1")
						&& !gm(g.s("id"), uid).s("admintype").equals(kw.equals("1") ? "1" : kw.equals("2") ? "2" : "0"));
				break;
			case "2":
				l.removeIf(g -> one("group_cmty", x -> x.s("group_id").equals(g.s("id")) && x.s("cmty_id").equals(kw)) == null);
				break;
			case "3":
				l.sort(java.util.Comparator.comparingDouble(g -> dist(g, kw)));
				break;
			default:
				l.removeIf(g -> !g.s("name").contains(kw) && !g.s("id").equals(kw));
			}
			List<M> r = new ArrayList<>();
			for (M g : l)
				r.add(groupOut(g, uid));
			return page(r);
		});
		on("group_get", () -> groupOut(must("group", p("id"), "群组不存在"), me().s("id")));
		on("group_add", () -> {
			M u = me();
			M g = add("group", "client_id", u.s("id"), "name", need("name", "请输入群名称"), "content", p("content"), "city", p("district_name"), "district_name", // the app shows district_name as the place
					p("address"), "address", p("address"), "lng", p("lng"), "lat", p("lat"), "verifyflag", p("verifyflag"), "question", p("question"), "imgurl", "", "imgurlbig", "");
			add("group_member", "group_id", g.s("id"), "client_id", u.s("id"), "admintype", "1", "status", "1", "remarkname", "", "hideflag", "0");
			if (!p("cmty_id").isEmpty() && !is("cmty_id", "0") && get("cmty", p("cmty_id")) != null)
				add("group_cmty", "group_id", g.s("id"), "cmty_id", p("cmty_id"));
			return m("id", g.s("id"));
		});
		on("group_operate", () -> {
			M u = me();
			String gid = p("id"), uid = u.s("id"), k = p("keyid");
			M g = must("group", gid, "群组不存在"), me = gm(gid, uid);
			switch (p("keytype")) {
			case "1":
			case "2":
			case "5":
				myGroupAdmin(u, gid).set(is("keytype", "1") ? "name" : is("keytype", "2") ? "content" : "question", k); // the text comes as keyid
				break;
			case "3":
				if (me == null)
					throw fail("您不是群成员");
				me.set("remarkname", k);
				break;
			case "4":
				myGroupAdmin(u, gid).set("verifyflag", k);
				break;
			case "6":
				myGroupAdmin(u, gid);
				del("group_cmty", x -> x.s("group_id").equals(gid) && x.s("cmty_id").equals(k));
				break;
			case "12":
				myGroupAdmin(u, gid);
				must("cmty", k, "社区不存在");
				if (one("group_cmty", x -> x.s("group_id").equals(gid) && x.s("cmty_id").equals(k)) == null)
					add("group_cmty", "group_id", gid, "cmty_id", k);
				break;
			case "7":
				if (me == null)
					throw fail("您不是群成员");
				me.set("hideflag", k.equals("1") ? "0" : "1"); // keyid 1: messages on
				break;
			case "8":
			case "13":
				if (!g.s("client_id").equals(uid))
					throw fail("只有群主可以设置管理员");
				M t = gm(gid, k);
				if (t == null || !t.s("status").equals("1"))
					throw fail("该用户不是群成员");
				t.set("admintype", is("keytype", "8") ? "2" : "0");
				break;
			case "9":
				myGroupAdmin(u, gid);
				if (g.s("client_id").equals(k))
					throw fail("不能移除群主");
				del("group_member", x -> x.s("group_id").equals(gid) && x.s("client_id").equals(k));
				break;
			case "10":
				// the owner's quit dismisses the group (解散群组)
				if (g.s("client_id").equals(uid)) {
					t("group").remove(g);
					del("group_cmty", x -> x.s("group_id").equals(gid));
				}
				del("group_member", x -> x.s("group_id").equals(gid) && (x.s("client_id").equals(uid) || g.s("client_id").equals(uid)));
				break;
			case "11":
				if (me != null)
					throw fail(me.s("status").equals("1") ? "您已经是群成员" : "您的申请正在审核中");
				boolean check = g.s("verifyflag").equals("1");
				M nm = add("group_member", "group_id", gid, "client_id", uid, "admintype", "0", "status", check ? "0" : "1", "remarkname", "", "hideflag", "0",
						"answer", p("content"));
				if (check)
					for (M a : all("group_member", x -> x.s("group_id").equals(gid) && !x.s("admintype").equals("0")))
						notice(a.s("client_id"), "1", "6", nm.s("id"), u.s("nickname") + "申请加入群组" + g.s("name") + "：" + p("content"), u);
				break;
			default:
				throw fail("参数错误");
			}
			return null;
		});
		on("group_client_list", () -> {
			List<M> l = new ArrayList<>();
			for (M m : all("group_member", x -> x.s("group_id").equals(p("id")) && x.s("status").equals("1"))) {
				M u = user(m.s("client_id"));
				if (u != null)
					l.add(m("client_id", u.s("id"), "nickname", u.s("nickname"), "remarkname", m.s("remarkname"), "avatar", u.s("avatar"), "sex", u.s("sex"),
							"admintype", m.s("admintype")));
			}
			l.sort((x, y) -> (x.s("admintype").equals("1") ? 0 : 1) - (y.s("admintype").equals("1") ? 0 : 1));
			return page(l);
		});
		on("group_hide_list", () -> {
			String uid = me().s("id");
			List<String> ids = new ArrayList<>();
			for (M m : all("group_member", x -> x.s("client_id").equals(uid) && x.s("hideflag").equals("1")))
				ids.add(m.s("group_id"));
			return m("id", String.join(",", ids));
		});
		on("client_hide_list", () -> {
			String uid = me().s("id");
			List<String> ids = new ArrayList<>();
			for (M m : all("friend", x -> x.s("client_id").equals(uid) && x.s("hideflag").equals("1")))
				ids.add(m.s("friend_id"));
			for (M m : all("shield", x -> x.s("client_id").equals(uid)))
				ids.add(m.s("keyid"));
			return m("id", String.join(",", ids));
		});
		on("message_send_flag_save", () -> {
			String uid = me().s("id");
			mark("shield", p("client_id"), uid, is("keytype", "1"));
			return null;
		});
		on("friend_group_list", () -> {
			String uid = me().s("id");
			return page(all("friend_group", g -> g.s("client_id").equals(uid)));
		});
		on("friend_group_operate", () -> {
			String uid = me().s("id");
			if (is("keytype", "1"))
				add("friend_group", "client_id", uid, "name", need("name", "请输入分组名称"), "content", "");
			else {
				M g = must("friend_group", p("id"), "分组不存在");
				if (is("keytype", "2"))
					g.set("name", need("name", "请输入分组名称"));
				else {
					t("friend_group").remove(g);
					for (M f : all("friend", x -> x.s("group_id").equals(g.s("id"))))
						f.set("group_id", "0");
				}
			}
			return null;
		});
		on("friend_add", () -> {
			M u = me();
			M o = must("user", p("client_id"), "该用户不存在");
			if (o == u)
				throw fail("不能添加自己为好友");
			if (friendOf(u.s("id"), o.s("id")) != null)
				throw fail("你们已经是好友了");
			add("friend_request", "client_id", u.s("id"), "friend_id", o.s("id"), "group_id", p("group_id").isEmpty() ? "0" : p("group_id"));
			notice(o.s("id"), "1", "5", u.s("id"), u.s("nickname") + "请求加您为好友", u);
			return null;
		});
		on("friend_save", () -> {
			M f = friendOf(me().s("id"), p("client_id"));
			if (f == null)
				throw fail("对方还不是您的好友");
			f.set("remarkname", p("remarkname"), "group_id", p("group_id"), "hideflag", p("hideflag"));
			return null;
		});
		on("friend_remove", () -> {
			String uid = me().s("id"), o = p("client_id");
			del("friend", f -> f.s("client_id").equals(uid) && f.s("friend_id").equals(o) || f.s("client_id").equals(o) && f.s("friend_id").equals(uid));
			return null;
		});
		on("mobile_list", () -> {
			String uid = me().s("id");
			List<M> l = new ArrayList<>();
			for (String mob : p("mobiles").split("[,;\\s]+")) {
				if (mob.isEmpty())
					continue;
				M o = userByName(mob);
				l.add(m("id", o == null ? "0" : o.s("id"), "mobile", mob, "friendflag", o == null ? "2" : friendOf(uid, o.s("id")) == null ? "0" : "1"));
			}
			return l;
		});
		on("client_list", () -> {
			M me = me();
			String uid = me.s("id"), kt = p("keytype"), cid = p("cmty_id");
			List<M> l = new ArrayList<>();
			switch (kt) {
			case "1":
				for (M u : all("user", u -> !u.s("id").equals(uid) && (u.s("nickname").contains(p("keyword")) || u.s("id").equals(p("keyword"))
						|| u.s("username").equals(p("keyword")))))
					l.add(client(u, uid));
				break;
			case "2":
				for (M g : newestFirst(all("good", x -> x.s("keyid").equals(p("keyid")))))
					if (user(g.s("client_id")) != null)
						l.add(client(user(g.s("client_id")), uid));
				break;
			case "6":
				for (M m : all("cmty_member", x -> x.s("cmty_id").equals(cid) && x.s("status").equals("1") && x.s("roletype").equals(p("keyid"))))
					if (user(m.s("client_id")) != null)
						l.add(client(user(m.s("client_id")), uid).set("roletype", m.s("roletype"), "remarkname", m.s("remarkname")));
				break;
			case "5":
			case "7":
				List<M> groups = new ArrayList<>();
				groups.add(m("id", "0", "name", kt.equals("5") ? "我的好友" : "未分组"));
				groups.addAll(kt.equals("5") ? all("friend_group", g -> g.s("client_id").equals(uid)) : all("cmty_group", g -> g.s("cmty_id").equals(cid)));
				for (M g : groups) {
					List<M> cs = new ArrayList<>();
					for (M x : kt.equals("5") ? all("friend", f -> f.s("client_id").equals(uid) && f.s("group_id").equals(g.s("id")))
							: all("cmty_member", m -> m.s("cmty_id").equals(cid) && m.s("status").equals("1") && m.s("group_id").equals(g.s("id")))) {
						M u = user(x.s(kt.equals("5") ? "friend_id" : "client_id"));
						if (u != null)
							cs.add(client(u, uid).set("roletype", kt.equals("7") ? x.s("roletype") : "1"));
					}
					l.add(m("id", g.s("id"), "name", g.s("name"), "clientCount", cs.size(), "clientItems", cs));
				}
				return page(l);
			default:
				for (M f : all("friend", f -> f.s("client_id").equals(uid)))
					if (user(f.s("friend_id")) != null)
						l.add(client(user(f.s("friend_id")), uid));
			}
			return page(l);
		});
		on("notice_list", () -> {
			String uid = me().s("id"), kt = p("keytype");
			List<M> mine = newestFirst(all("notice", n -> n.s("client_id").equals(uid)));
			List<M> l = new ArrayList<>();
			if (kt.equals("0") || kt.isEmpty()) {
				for (String type : new String[] { "1", "2", "4" })
					for (M n : mine)
						if (n.s("noticetype").equals(type) && !n.s("keytype").equals("-1")) {
							l.add(noticeOut(n).set("unread", all("notice", x -> x.s("client_id").equals(uid) && x.s("noticetype").equals(type)
									&& x.s("unread").equals("1")).size()));
							break;
						}
				return page(l);
			}
			for (M n : mine)
				if (kt.equals("-1") ? n.s("keytype").equals("-1") : n.s("noticetype").equals(kt) && !n.s("keytype").equals("-1"))
					l.add(noticeOut(n));
			return page(l);
		});
		on("notice_saveoperate", () -> {
			M u = me();
			String uid = u.s("id"), op = p("operatetype");
			if (op.equals("2")) {
				for (M n : all("notice", n -> n.s("client_id").equals(uid) && n.s("noticetype").equals(p("keytype"))))
					n.set("unread", "0");
				return null;
			}
			M n = must("notice", p("id"), "通知不存在");
			if (!n.s("client_id").equals(uid))
				throw fail("通知不存在");
			if (op.equals("3")) {
				t("notice").remove(n);
				return null;
			}
			boolean agree = op.equals("5") || op.equals("6") || op.equals("8");
			if (!n.s("looktype").equals("1"))
				throw fail("该请求已处理");
			String kt = n.s("keytype"), kid = n.s("keyid");
			if (kt.equals("5")) {
				M r = one("friend_request", x -> x.s("client_id").equals(kid) && x.s("friend_id").equals(uid));
				if (agree) {
					friends(uid, kid, p("extra").isEmpty() ? "0" : p("extra"));
					friends(kid, uid, r == null ? "0" : r.s("group_id"));
				}
				del("friend_request", x -> x == r);
				notice(kid, "1", "1", uid, u.s("nickname") + (agree ? "同意了您的好友请求" : "拒绝了您的好友请求"), u);
			} else {
				M m = get(kt.equals("8") ? "cmty_member" : "group_member", kid);
				if (m == null)
					throw fail("该申请已取消");
				M target = kt.equals("8") ? get("cmty", m.s("cmty_id")) : get("group", m.s("group_id"));
				if (agree)
					m.set("status", "1");
				else
					t(kt.equals("8") ? "cmty_member" : "group_member").remove(m);
				notice(m.s("client_id"), "1", "1", kid, "您加入" + (target == null ? "" : target.s("name")) + "的申请" + (agree ? "已通过" : "被拒绝"), null);
			}
			n.set("looktype", agree ? "3" : "2", "unread", "0");
			return null;
		});
		on("chatpush_add", () -> {
			M u = me();
			add("chatpush", "client_id", u.s("id"), "msgtype", p("msgtype"), "content", p("content"), "recv_id", p("recv_id"), "group_id", p("group_id"));
			log("PUSH from " + u.s("id") + " to " + p("recv_id") + " group " + p("group_id") + ": " + p("content"));
			return null;
		});
	}

	void accepted(M a, String uid) {
		notice(uid, "4", "3", a.s("id"), "您已成功报名活动：" + a.s("name"), null);
		if (a.s("repeatflag").equals("1")) // the Me tab's recurring-activity reminders: title (nickname) and time (content)
			notice(uid, "4", "-1", a.s("id"), a.s("mainbegintime"), null).set("nickname", a.s("name"));
	}

	M shopOut(M sh, String viewer) {
		M r = new M();
		r.putAll(sh);
		List<M> revs = all("reply", x -> x.s("shop_id").equals(sh.s("id")));
		int stars = 0;
		for (M x : revs)
			stars += x.i("replytype");
		List<?> w = (List<?>) sh.get("waiterItems");
		String end = sh.s("enddate");
		return r.set("district_name", sh.s("address"), "status", sh.s("status").equals("1") && !end.isEmpty() && end.compareTo(today()) < 0 ? "4" : sh.s("status"), "nowdate", today(),
				"loveflag", flag("shop_love", sh.s("id"), viewer) ? "1" : "0", "replyflag", all("consume", x -> x.s("client_id").equals(viewer) && x.s("merchant_id").equals(sh.s("client_id"))).size()
						> revs.stream().filter(x -> x.s("client_id").equals(viewer) && x.s("keytype").equals("10")).count() ? "1" : "0",
				"replylevel", revs.isEmpty() ? sh.s("replylevel") : String.valueOf(stars / revs.size()),
				"couponcount", all("coupon", c -> c.s("shop_id").equals(sh.s("id"))).size(), "imgcount", imgs("-4", sh.s("id")).size(),
				"waiterCount", w == null ? 0 : w.size(), "waiterItems", w == null ? new ArrayList<>() : w)
				.def("member1begindate,member1enddate,member1content,member1title,member1imgurl,member2begindate,member2enddate,member2content,member2title,member2imgurl");
	}

	/** a coupon, or a received coupon (then id is the receipt and coupon_id the coupon) */
	M couponOut(M c, M recv) {
		M r = new M();
		r.putAll(c);
		M sh = get("shop", c.s("shop_id"));
		long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(c.s("enddate")));
		r.set("coupon_id", c.s("id"), "shop_name", sh == null ? "" : sh.s("name"), "district_name", sh == null ? "" : sh.s("address"),
				"surplusday", Math.max(0, days), "replyflag", recv == null ? "0" : recv.s("replyflag"));
		if (recv != null)
			r.set("id", recv.s("id"), "usedflag", recv.s("usedflag"), "number", recv.s("number"));
		return r;
	}

	/** list filters: keytype 3 by city district (area) and business circle (district_id), then shop type and sub-type */
	boolean shopMatches(M sh, String area) {
		if (is("keytype", "3") && (!area.equals("0") && !area.isEmpty() && !area.equals(sh.s("district_id"))
				|| !is("district_id", "0", "") && !p("district_id").equals(sh.s("area_id"))))
			return false;
		return (is("type_id", "0", "") || p("type_id").equals(sh.s("type_id"))) && (is("second_type_id", "0", "") || p("second_type_id").equals(sh.s("second_type_id")));
	}

	/** orderby 2 (or keytype 4): nearest first by lnglat; 4: best reviewed first */
	<T> void order(List<T> l, java.util.function.Function<T, M> shop) {
		if (is("keytype", "4") || is("orderby", "2"))
			l.sort(java.util.Comparator.comparingDouble(x -> dist(shop.apply(x), p("lnglat"))));
		else if (is("orderby", "4"))
			l.sort((x, y) -> shop.apply(y).s("replylevel").compareTo(shop.apply(x).s("replylevel")));
	}

	static String plusYears(String date, int years) {
		java.time.LocalDate base = java.time.LocalDate.now();
		try {
			java.time.LocalDate d = java.time.LocalDate.parse(date);
			if (d.isAfter(base))
				base = d;
		} catch (Exception e) {
			// no or unreadable date: from today
		}
		return base.plusYears(years).toString();
	}

	M owner(M u, String uid) {
		M o = user(uid);
		if (o == null)
			throw fail("该用户不存在");
		return o;
	}

	void shopRoutes() {
		on("shop_type_list", () -> t("shop_type"));
		on("shop_district_list", () -> page(all("shop_district", c -> is("keytype", "2") ? c.s("city_id").equals(p("keyid")) && c.s("hot").equals("1")
				: c.s("district_id").equals(p("keyid")))));
		on("shop_list", () -> {
			String uid = myId(), kt = p("keytype"), city = p("district_name");
			List<M> l = all("shop", sh -> {
				switch (kt) {
				case "1":
					return sh.s("client_id").equals(uid);
				case "2":
					return flag("shop_love", sh.s("id"), uid);
				case "5":
					return sh.s("status").equals("1") && sh.s("district_name").equals(city) && (sh.s("name").contains(p("keyid")) || sh.s("content").contains(p("keyid")));
				default:
					return sh.s("status").equals("1") && (city.isEmpty() || city.equals("无") || sh.s("district_name").equals(city)) && shopMatches(sh, p("keyid"))
							&& (!is("membertype", "1", "2") || sh.s("membertype" + p("membertype") + "flag").equals("1"))
							&& (!kt.equals("4") || num(p("district_id")) == 0 || dist(sh, p("lnglat")) <= num(p("district_id"))); // nearby: district_id is the radius in km
				}
			});
			order(l, sh -> sh);
			List<M> r = new ArrayList<>();
			for (M sh : l)
				r.add(shopOut(sh, uid));
			return page(r);
		});
		on("shop_get", () -> shopOut(must("shop", p("id"), "商家不存在"), myId()));
		on("shop_operate", () -> {
			String uid = me().s("id");
			must("shop", p("id"), "商家不存在");
			mark("shop_love", p("id"), uid, is("keytype", "1"));
			return null;
		});
		on("img_list", () -> page(imgs(p("keytype"), p("keyid"))));
		on("shop_coupon_list", () -> {
			String uid = myId(), kt = p("keytype");
			List<M> l = new ArrayList<>();
			if (kt.equals("5")) {
				me();
				for (M r : newestFirst(all("coupon_recv", x -> x.s("client_id").equals(uid) && x.s("usedflag").equals(is("keyid", "1") ? "1" : "0"))))
					l.add(couponOut(get("coupon", r.s("coupon_id")), r));
				return page(l);
			}
			List<M> cs = all("coupon", c -> {
				M sh = get("shop", c.s("shop_id"));
				return sh != null && (kt.equals("2") ? sh.s("id").equals(p("keyid")) : sh.s("status").equals("1") && sh.s("district_name").equals(p("keyid")) && shopMatches(sh, p("area_id")));
			});
			order(cs, c -> get("shop", c.s("shop_id")));
			for (M c : cs)
				l.add(couponOut(c, null));
			return page(l);
		});
		on("shop_coupon_get", () -> {
			String uid = me().s("id");
			M c = must("coupon", p("id"), "优惠券不存在");
			// the coupon itself (its id), with the viewer's receipt flags
			return couponOut(c, one("coupon_recv", x -> x.s("coupon_id").equals(c.s("id")) && x.s("client_id").equals(uid))).set("id", c.s("id"));
		});
		on("coupon_receive", () -> {
			M u = me();
			M c = must("coupon", p("id"), "优惠券不存在");
			need("name", "请输入姓名");
			need("mobile", "请输入手机号");
			if (c.s("enddate").compareTo(today()) < 0)
				throw fail("优惠券已过期");
			if (c.i("sendcount") >= c.i("totalcount"))
				throw fail("优惠券已经领完了");
			if (one("coupon_recv", x -> x.s("coupon_id").equals(c.s("id")) && x.s("client_id").equals(u.s("id")) && x.s("usedflag").equals("0")) != null)
				throw fail("您已经领取过该优惠券");
			if (u.i("score") < c.i("needscore"))
				throw fail("您的积分不足");
			if (c.i("needscore") > 0)
				finance(u, "1", -c.i("needscore"), "领取优惠券 " + c.s("name"));
			c.inc("sendcount", 1);
			add("coupon_recv", "coupon_id", c.s("id"), "client_id", u.s("id"), "name", p("name"), "mobile", p("mobile"), "usedflag", "0", "replyflag", "0",
					"number", String.valueOf(10000000 + rnd.nextInt(90000000)));
			return null;
		});
		on("qrcode_detail_get", () -> {
			M u = me();
			if (is("keytype", "2")) {// 会员卡：keyid 为商家
				must("shop", p("keyid"), "商家不存在");
				if (u.s("membertype").equals("0") || u.s("memenddate").compareTo(today()) < 0)
					throw fail("会员卡已过期");
				return m("keytype", "2", "keyid", p("keyid"), "client_id", u.s("id"), "nickname", u.s("nickname"), "mobile", u.s("mobile"), "number",
						u.s("membernum"), "regdate", u.s("membegindate"));
			}
			M r = must("coupon_recv", p("keyid"), "优惠券不存在");
			if (!r.s("client_id").equals(u.s("id")))
				throw fail("优惠券不存在");
			return m("keytype", p("keytype"), "keyid", r.s("id"), "client_id", u.s("id"), "nickname", u.s("nickname"), "mobile", r.s("mobile"), "number", r.s("number"),
					"regdate", r.s("regdate"));
		});
		on("outline_consume", () -> {
			M u = me();
			if (is("keytype", "1")) {
				M r = must("coupon_recv", p("keyid"), "优惠券不存在");
				M c = get("coupon", r.s("coupon_id")), sh = get("shop", c.s("shop_id"));
				if (!r.s("client_id").equals(p("client_id")))
					throw fail("二维码无效");
				// the shop's staff scans the code, or types the shop owner's password on the holder's phone
				if (sh == null || !sh.s("client_id").equals(u.s("id")) && !r.s("client_id").equals(u.s("id")))
					throw fail("该优惠券不是本店的");
				if (!user(sh.s("client_id")).s("password").equals(p("password")))
					throw fail("验证密码不正确");
				if (r.s("usedflag").equals("1"))
					throw fail("该优惠券已使用");
				r.set("usedflag", "1", "usedate", now());
				notice(r.s("client_id"), "1", "1", r.s("id"), "您的优惠券 " + c.s("name") + " 已在 " + sh.s("name") + " 使用", null);
				return null;
			}
			if (!u.s("password").equals(p("password")))
				throw fail("验证密码不正确");
			M o = owner(u, p("client_id"));
			if (!u.s("merchantflag").equals("1"))
				throw fail("您还未取得商家身份");
			if (o.s("membertype").equals("0") || o.s("memenddate").compareTo(today()) < 0)
				throw fail("会员卡已过期");
			int score = num(p("score"));
			add("consume", "client_id", o.s("id"), "merchant_id", u.s("id"), "fee", p("fee"), "score", score);
			finance(o, "1", score, "会员卡消费 " + p("fee") + "元");
			return null;
		});
		on("shop_blog_list", () -> {
			String uid = myId();
			List<M> l = new ArrayList<>();
			for (M n : newestFirst(all("shop_blog", x -> x.s("shop_id").equals(p("shop_id")))))
				l.add(newsOut(n, uid));
			return page(l);
		});
		on("shop_blog_get", () -> newsOut(must("shop_blog", p("id"), "资讯不存在"), myId()));
		on("authority_get", () -> m("membertype1count", all("shop", x -> x.s("membertype1flag").equals("1")).size(), "membertype2count",
				all("shop", x -> x.s("membertype2flag").equals("1")).size()));
		on("member_add", () -> {
			M u = me();
			String mt = p("membertype");
			if (!mt.equals("1") && !mt.equals("2"))
				throw fail("请选择会员卡类型");
			if (mt.equals("2") && !u.s("memberinviteflag").equals("1"))
				throw fail("金卡会员仅接受邀请申领");
			if (!u.s("membertype").equals("0") && u.s("memenddate").compareTo(today()) >= 0)
				throw fail("您已经是会员了");
			int price = normal().i("membertype" + mt + "price");
			if (u.i("score") < price)
				throw fail("您的积分不足");
			finance(u, "1", -price, "领取会员卡");
			u.set("membertype", mt, "membernum", String.valueOf(100000 + num(u.s("id"))), "membegindate", today(), "memenddate", plusYears(today(), 1));
			add("member_apply", "client_id", u.s("id"), "membertype", mt, "name", p("name"), "mobile", p("mobile"), "email", p("email"), "zipcode", p("zipcode"),
					"address", p("address"));
			return null;
		});
		on("member_renew_add", () -> {
			M u = me();
			if (u.s("membertype").equals("0"))
				throw fail("您还没有会员卡");
			int years = Math.max(1, num(p("years"))), price = normal().i("membertype" + u.s("membertype") + "price") * years;
			if (u.i("score") < price)
				throw fail("您的积分不足");
			finance(u, "1", -price, "会员卡续费" + years + "年");
			u.set("memenddate", plusYears(u.s("memenddate"), years));
			return null;
		});
		on("goods_type_list", () -> page(t("goods_type")));
		on("goods_list", () -> {
			String uid = myId();
			List<M> l = new ArrayList<>();
			for (M g : all("goods", x -> is("type_id", "0", "") || x.s("type_id").equals(p("type_id"))))
				l.add(goodsOut(g, uid));
			return page(l);
		});
		on("goods_get", () -> goodsOut(must("goods", p("id"), "礼品不存在"), me().s("id")));
		on("goods_exchange_add", () -> {
			M u = me();
			M g = must("goods", p("goods_id"), "礼品不存在");
			need("name", "请输入姓名");
			need("mobile", "请输入电话");
			need("address", "请输入地址");
			boolean member = !u.s("membertype").equals("0") && u.s("memenddate").compareTo(today()) >= 0;
			if (!g.s("membertype").equals("0") && !member)
				throw fail("只有会员可以兑换");
			if (g.s("membertype").equals("2") && !u.s("membertype").equals("2"))
				throw fail("只有金卡会员可以兑换");
			if (g.i("totalcount") <= 0)
				throw fail("礼品已经兑换完了");
			if (u.i("score") < g.i("price"))
				throw fail("您的积分不足");
			finance(u, "1", -g.i("price"), "兑换礼品 " + g.s("name"));
			g.inc("totalcount", -1);
			add("exchange", "client_id", u.s("id"), "goods_id", g.s("id"), "goods_name", g.s("name"), "total_fee", g.s("price"), "status", "0", "name", p("name"),
					"mobile", p("mobile"), "address", p("address"));
			return null;
		});
		on("goods_exchange_list", () -> {
			String uid = me().s("id");
			return page(newestFirst(all("exchange", x -> x.s("client_id").equals(uid))));
		});
		on("merchant_apply_add", () -> {
			M u = me();
			add("merchant_apply", "client_id", u.s("id"), "name", need("name", "姓名不能为空"), "mobile", need("mobile", "电话不能为空"), "qq", need("qq", "QQ不能为空"),
					"email", need("email", "E-mail不能为空"));
			log("MAIL " + p("email") + " 商家入驻申请已收到");
			return null;
		});
		on("self_merchant_apply_get", () -> {
			String uid = me().s("id");
			return page(all("merchant_apply", x -> x.s("client_id").equals(uid)));
		});
		on("shop_renew_add", () -> {
			M u = me();
			M sh = must("shop", p("shop_id"), "商家不存在");
			if (!sh.s("client_id").equals(u.s("id")))
				throw fail("这不是您的店铺");
			int price = normal().i("shop_price");
			if (u.i("score") < price)
				throw fail("您的积分不足");
			finance(u, "1", -price, "店铺续费 " + sh.s("name"));
			sh.set("status", "3", "enddate", plusYears(sh.s("enddate"), 1));
			return null;
		});
		on("OnlinePay/Alipay/alipaysign_get.php", () -> m("alipaysign", trade("alipay")));
		on("OnlinePay/Unionpay/unionpay_get.php", () -> m("tn", trade("unionpay")));
	}

	/** records an unpaid trade and answers its signed order string (Alipay) or trade number (UnionPay) */
	String trade(String kind) {
		M u = me();
		String fee = need("total_fee", "请输入充值金额");
		M t = add("trade", "client_id", u.s("id"), "kind", kind, "paytype", p("paytype"), "keytype", p("keytype"), "keyid", p("keyid"), "total_fee", fee, "paid", "0");
		// The trade number is made locally from today's date without dashes plus the trade's id,
		// and for UnionPay it is handed back directly as tn; with UnionPay's real mobile payment,
		// tn is issued by UnionPay's own server.
		String no = today().replace("-", "") + t.s("id");
		t.set("trade_no", no);
		if (kind.equals("unionpay"))
			return no;
		// The partner and seller_id fields are the fixed text "stub", where Alipay's mobile
		// payment order string expects the merchant's own partner and seller identifiers.
		String order = "partner=\"stub\"&seller_id=\"stub\"&out_trade_no=\"" + no + "\"&subject=\"积分充值\"&body=\"积分充值\"&total_fee=\"" + fee
				+ "\"&notify_url=\"" + root + "plugins/OnlinePay/Alipay/notify.php\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		// The sign is the Java String hash of the order text in hex, even though sign_type says
		// RSA; Alipay expects a real RSA signature over the order string made with the merchant's
		// private key, so this string would not pass Alipay's checks.
		return order + "&sign=\"" + Integer.toHexString(order.hashCode()) + "\"&sign_type=\"RSA\"";
	}

	M newsOut(M n, String viewer) {
		M r = new M();
		r.putAll(n);
		List<M> im = imgs("-9", n.s("id"));
		return r.set("goodflag", flag("good", n.s("id"), viewer) ? "1" : "0",
				"goodcount", all("good", x -> x.s("keyid").equals(n.s("id"))).size(), "replycount", replies("9", n.s("id")), "imgurl", im.isEmpty() ? "" : im.get(0).s("imgurl"),
				"imgurlbig", im.isEmpty() ? "" : im.get(0).s("imgurlbig"), "imgcount", im.size(), "imgItems", im);
	}

	M goodsOut(M g, String viewer) {
		M r = new M();
		r.putAll(g);
		M u = user(viewer);
		// 0 积分不够，1 可兑换，2 已兑换，3 已下架
		return r.set("buyflag", g.s("enddate").compareTo(today()) < 0 ? "3"
				: one("exchange", x -> x.s("goods_id").equals(g.s("id")) && x.s("client_id").equals(viewer)) != null ? "2"
						: u == null || u.i("score") < g.i("price") ? "0" : "1");
	}
}
