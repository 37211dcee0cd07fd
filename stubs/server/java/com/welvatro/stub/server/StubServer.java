package com.welvatro.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's backend web service (JuyiConfig.SYS_ROOT): plain JDK HttpServer on
 * 127.0.0.1. Form parameters in (GET query, POST urlencoded or multipart with files), the envelope
 * {"success","msg","error_code","data"} out. INIT is at index.php/webservice/index/init and points
 * sys_web_service (index.php/webservice/index/) and sys_plugins (plugins/) at this server; uploads
 * are served under uploads/. Data comes from stubs/server/seed.json and lives in memory.
 * Run alone: see README ("java ... com.welvatro.stub.server.StubServer PORT").
 */
public class StubServer extends ActivityShopApi {
	private HttpServer http;

	/** Starts a server on 127.0.0.1:port (0 = a free port); its log goes to logFile. */
	public static StubServer start(int port, File seedFile, File logFile) throws IOException {
		StubServer s = new StubServer();
		s.log = new PrintStream(new FileOutputStream(logFile, true), true, "UTF-8");
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.root = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
		s.load(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8).replace("{root}", s.root));
		s.uploads.put("p.png", java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOYc/gZVsQwtCQArpCRQV76CG4AAAAASUVORK5CYII="));
		s.http.createContext("/", s::serve);
		s.http.start();
		s.log("START " + s.root);
		return s;
	}

	public String getRoot() {
		return root;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File logFile = new File(args.length > 1 ? args[1] : "stub-server.log");
		StubServer s = start(port, new File(System.getProperty("juyi.stub.seed", "stubs/server/seed.json")), logFile);
		System.out.println("web service stand-in at " + s.root + " (INIT: " + s.root + WS + "init), log: " + logFile.getAbsolutePath());
	}

	StubServer() {
		accountRoutes();
		communityRoutes();
		activityRoutes();
		shopRoutes();
	}

	@SuppressWarnings("unchecked")
	private void load(String text) {
		seed = toM((Map<String, Object>) Json.parse(text));
		pagesize = num(((M) seed.get("init")).s("sys_pagesize"));
		for (Map.Entry<String, Object> e : seed.entrySet())
			if (e.getValue() instanceof List)
				for (Object o : (List<Object>) e.getValue())
					t(e.getKey()).add((M) o);
		for (M u : t("user"))
			fillUser(u);
	}

	@SuppressWarnings("unchecked")
	private static M toM(Map<String, Object> map) {
		M r = new M();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Map)
				v = toM((Map<String, Object>) v);
			else if (v instanceof List) {
				List<Object> l = (List<Object>) v;
				for (int j = 0; j < l.size(); j++)
					if (l.get(j) instanceof Map)
						l.set(j, toM((Map<String, Object>) l.get(j)));
			}
			r.put(e.getKey(), v);
		}
		return r;
	}

	private void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(1);
		try {
			if (path.startsWith("uploads/")) {
				byte[] b = uploads.get(path.substring(8));
				String type = URLConnection.guessContentTypeFromName(path);
				send(x, b == null ? 404 : 200, type == null ? "application/octet-stream" : type, b == null ? new byte[0] : b);
				return;
			}
			String name = path.startsWith(WS) ? path.substring(WS.length()) : path.startsWith("plugins/") ? path.substring(8) : path;
			Map<String, String> params = new HashMap<>();
			Map<String, Object[]> fs = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), params);
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/"))
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), params, fs);
			else
				form(new String(body, StandardCharsets.UTF_8), params);
			String out;
			boolean html = (name.startsWith("webview/parm/") && !name.equals("webview/parm/aboutus_list")) || name.equals("share/sdk.php");
			synchronized (this) {
				q = params;
				files = fs;
				log("REQ " + name + " " + params.keySet());
				out = html ? page(name) : envelope(name);
			}
			send(x, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			log("ERROR " + path + " " + e);
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String page(String name) {
		if (name.equals("share/sdk.php"))
			return "<html><body><p>分享 keytype=" + p("keytype") + " id=" + p("id") + "</p></body></html>";
		M pages = (M) seed.get("pages");
		String key = name.substring(13);
		String body = pages.containsKey(key) ? pages.s(key) : "<p>" + key + "</p>";
		return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	private String envelope(String name) {
		H h = routes.get(name);
		Map<String, Object> env = new java.util.LinkedHashMap<>();
		try {
			if (h == null)
				throw new Fail(404, "接口不存在: " + name);
			Object r = h.run();
			Object data = r;
			if (r instanceof Page) {
				Map<String, Object> pg = new java.util.LinkedHashMap<>();
				pg.put("total", ((Page) r).total);
				pg.put("items", ((Page) r).items);
				data = pg;
			} else if (!(r instanceof List))
				data = r == null ? new java.util.ArrayList<>() : java.util.Collections.singletonList(r);
			env.put("success", true);
			env.put("msg", "操作成功");
			env.put("error_code", 0);
			env.put("data", data);
		} catch (Exception e) {
			if (!(e instanceof Fail))
				log("ERROR " + name + " " + e);
			env.put("success", false);
			env.put("msg", e instanceof Fail ? e.getMessage() : "服务器错误: " + e);
			env.put("error_code", e instanceof Fail ? ((Fail) e).code : 500);
		}
		String out = Json.write(env);
		log("ANS " + name + " " + (out.length() > 300 ? out.substring(0, 300) + "..." : out));
		return out;
	}

	/**
	 * Unlike standard form decoding, a pair without '=' or with an empty name is dropped, and a
	 * repeated name keeps only its last value. The query is read before the body, so a body value
	 * with the same name wins.
	 */
	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				into.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Assumes CRLF line ends around every boundary and reads part headers as UTF-8. Each part's
	 * own Content-Type is ignored, and only name and filename are taken from its headers.
	 */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Object[]> fs) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2; // after the boundary's CRLF
			int next = indexOf(body, sep, start);
			if (next < 0 || start >= body.length)
				break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (file != null)
				fs.put(name, new Object[] { file, content });
			else if (name != null)
				params.put(name, new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	/**
	 * Finds only quoted attributes that follow a space or ';'. An unquoted value such as name=x,
	 * which RFC 2183 allows, gives null, so that part is skipped.
	 */
	private static String attr(String headers, String a) {
		int i = headers.indexOf(" " + a + "=\"");
		if (i < 0)
			i = headers.indexOf(";" + a + "=\"");
		if (i < 0)
			return null;
		int b = i + a.length() + 3;
		return headers.substring(b, headers.indexOf('"', b));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}
}
