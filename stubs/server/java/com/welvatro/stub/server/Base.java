package com.welvatro.stub.server;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's backend web service: its in-memory data (seeded records and
 * everything the app creates), the parameters of the request being answered and shared helpers.
 * Requests are answered one at a time (the server holds the lock), so no field here needs more.
 */
abstract class Base {
	/** One record: a JSON object whose values are Strings, lists or records. */
	static class M extends LinkedHashMap<String, Object> {
		String s(String k) {
			Object o = get(k);
			return o == null ? "" : o.toString();
		}

		int i(String k) {
			return num(s(k));
		}

		M set(Object... kv) {
			for (int j = 0; j < kv.length; j += 2)
				put((String) kv[j], kv[j + 1] == null ? null : kv[j + 1] instanceof Collection || kv[j + 1] instanceof Map ? kv[j + 1] : kv[j + 1].toString());
			return this;
		}

		/** empty values for the listed keys the record lacks, so models read "" rather than null */
		M def(String keys) {
			for (String k : keys.split(","))
				putIfAbsent(k, "");
			return this;
		}

		M inc(String k, int d) {
			put(k, String.valueOf(i(k) + d));
			return this;
		}
	}

	/** A failure answer: success false with msg and error_code. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A paged answer: {"total":N,"items":[...]}. */
	static class Page {
		final int total;
		final List<?> items;

		Page(int total, List<?> items) {
			this.total = total;
			this.items = items;
		}
	}

	interface H {
		Object run() throws Exception;
	}

	static final String WS = "index.php/webservice/index/";
	final Map<String, H> routes = new HashMap<>();
	final Map<String, List<M>> tables = new HashMap<>();
	final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), temps = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Random rnd = new Random();
	/** new ids start from the start time: prosody keeps chat accounts (and their offline messages) by user id across runs */
	int seq = (int) (System.currentTimeMillis() / 1000 % 100000) * 10000, pagesize = 10;
	String root;
	M seed;
	PrintStream log;
	/** the current request's form parameters and uploaded files (file name -> bytes) */
	Map<String, String> q = new HashMap<>();
	Map<String, Object[]> files = new HashMap<>();

	void on(String name, H h) {
		routes.put(name, h);
	}

	void log(String line) {
		String l = now() + " " + line;
		log.println(l);
		log.flush();
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** distance in km of a record's lng/lat from "lng,lat" (on a flat map, fine for a city); 0 when unreadable */
	static double dist(M r, String lnglat) {
		String[] ll = (lnglat + ",0").split(",");
		try {
			double lat = Double.parseDouble(ll[1]);
			return 111.2 * Math.hypot((Double.parseDouble(r.s("lng")) - Double.parseDouble(ll[0])) * Math.cos(Math.toRadians(lat)),
					Double.parseDouble(r.s("lat")) - lat);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return now().substring(0, 10);
	}

	static Fail fail(String msg) {
		return new Fail(1, msg);
	}

	static M m(Object... kv) {
		return new M().set(kv);
	}

	String p(String k) {
		String v = q.get(k);
		return v == null ? "" : v.trim();
	}

	boolean is(String k, String... vals) {
		for (String v : vals)
			if (v.equals(p(k)))
				return true;
		return false;
	}

	String need(String k, String msg) {
		String v = p(k);
		if (v.isEmpty() || v.equals("无"))
			throw fail(msg);
		return v;
	}

	List<M> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	String id() {
		return String.valueOf(++seq);
	}

	M add(String table, Object... kv) {
		M r = m("id", id(), "regdate", now()).set(kv);
		t(table).add(r);
		return r;
	}

	M get(String table, String id) {
		for (M r : t(table))
			if (r.s("id").equals(id))
				return r;
		return null;
	}

	M must(String table, String id, String msg) {
		M r = get(table, id);
		if (r == null)
			throw fail(msg);
		return r;
	}

	List<M> all(String table, Predicate<M> f) {
		List<M> l = new ArrayList<>();
		for (M r : t(table))
			if (f.test(r))
				l.add(r);
		return l;
	}

	M one(String table, Predicate<M> f) {
		for (M r : t(table))
			if (f.test(r))
				return r;
		return null;
	}

	int del(String table, Predicate<M> f) {
		List<M> l = all(table, f);
		t(table).removeAll(l);
		return l.size();
	}

	static M copy(M src, String... keys) {
		M r = new M();
		for (String k : keys)
			r.put(k, src.s(k));
		return r;
	}

	/** the page the "page" parameter asks for (0-based, sys_pagesize long); all items when no page is given */
	Page page(List<?> l) {
		if (!q.containsKey("page") || p("page").isEmpty())
			return new Page(l.size(), l);
		int from = Math.min(l.size(), num(p("page")) * pagesize);
		return new Page(l.size(), new ArrayList<>(l.subList(from, Math.min(l.size(), from + pagesize))));
	}

	static <T> List<T> newestFirst(List<T> l) {
		List<T> r = new ArrayList<>(l);
		java.util.Collections.reverse(r);
		return r;
	}

	/** the user of the token parameter; error 102 when it is unknown */
	M me() {
		M u = get("user", tokens.getOrDefault(p("token"), "-"));
		if (u == null)
			throw new Fail(102, "登录失效，请重新登录");
		return u;
	}

	/** the user of the token parameter, or null when none is given */
	M meOpt() {
		return p("token").isEmpty() ? null : me();
	}

	String myId() {
		M u = meOpt();
		return u == null ? "0" : u.s("id");
	}

	M user(String id) {
		return get("user", id);
	}

	M userByName(String name) {
		return name.isEmpty() ? null : one("user", u -> name.equals(u.s("username")) || name.equals(u.s("mobile")));
	}

	/** a new code for a phone number or e-mail address, kept and written to the log */
	String sendCode(String target) {
		String c = String.valueOf(100000 + rnd.nextInt(900000));
		codes.put(target, c);
		log("CODE " + target + " " + c);
		return c;
	}

	boolean codeOk(String target, String code) {
		return !code.isEmpty() && code.equals(codes.get(target));
	}

	/** points ("1") or experience ("2") in or out, with its record */
	void finance(M u, String kind, int count, String content) {
		u.inc(kind.equals("1") ? "score" : "exp", count);
		add("finance", "client_id", u.s("id"), "kind", kind, "inorout", count >= 0 ? "1" : "2", "count", Math.abs(count), "content", content);
	}

	/** a notice to a user; noticetype 1 system, 2 comment, 4 activity, other: from a user */
	M notice(String to, String noticetype, String keytype, String keyid, String content, M from) {
		return add("notice", "client_id", to, "noticetype", noticetype, "keytype", keytype, "keyid", keyid, "looktype", "1", "content", content,
				"from_id", from == null ? "0" : from.s("id"), "nickname", from == null ? "系统消息" : from.s("nickname"),
				"avatar", from == null ? "" : from.s("avatar"), "unread", "1");
	}

	String nick(String uid) {
		M u = user(uid);
		return u == null ? "" : u.s("nickname");
	}

	/** the user as another user (or the user himself, with the token) sees him */
	M userOut(M u, M viewer, String token) {
		M r = new M();
		r.putAll(u);
		r.remove("password");
		r.put("token", viewer == u ? token : "");
		r.put("chatpwd", viewer == u ? Chat.password(u.s("id")) : "");
		M f = viewer == null ? null : friendOf(viewer.s("id"), u.s("id"));
		r.set("friendflag", f == null ? "0" : "1", "group_id", f == null ? "0" : f.s("group_id"), "group_name", f == null ? "" : groupName(f.s("group_id")),
				"remarkname", f == null ? "" : f.s("remarkname"), "hideflag", f != null ? f.s("hideflag") : viewer == null
						|| one("shield", x -> x.s("keyid").equals(u.s("id")) && x.s("client_id").equals(viewer.s("id"))) == null ? "0" : "1");
		return r;
	}

	M friendOf(String me, String other) {
		return one("friend", f -> f.s("client_id").equals(me) && f.s("friend_id").equals(other));
	}

	String groupName(String gid) {
		M g = get("friend_group", gid);
		return g == null ? "默认分组" : g.s("name");
	}

	/** the Client item of a user */
	M client(M u, String viewer) {
		M f = friendOf(viewer, u.s("id"));
		return m("id", u.s("id"), "client_id", u.s("id"), "nickname", u.s("nickname"), "charindex", u.s("charindex"), "avatar", u.s("avatar"), "sex", u.s("sex"),
				"lng", u.s("lng"), "lat", u.s("lat"), "remarkname", f == null ? "" : f.s("remarkname"), "roletype", "1");
	}

	String newUser(String username, String password, String nickname) {
		M u = add("user", "username", username, "password", password, "nickname", nickname, "mobile", username.contains("@") ? "" : username,
				"email", username.contains("@") ? username : "");
		fillUser(u);
		return u.s("id");
	}

	void fillUser(M u) {
		String[] defs = { "avatar", "", "sex", "", "birthday", "0000-00-00", "born_district_name", "", "district_name", "", "verifytype", "1", "score", "0",
				"exp", "0", "membertype", "0", "membernum", "", "membegindate", "", "memenddate", "", "memberinviteflag", "0", "merchantflag", "0",
				"merchanttime", "", "default_cmty_id", "0", "pushflag", "1", "blogpushflag", "1", "charindex", "#", "lng", "0", "lat", "0" };
		for (int j = 0; j < defs.length; j += 2)
			u.putIfAbsent(defs[j], defs[j + 1]);
		Chat.register(this, u.s("id"));
	}
}
