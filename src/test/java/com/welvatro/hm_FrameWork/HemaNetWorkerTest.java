/*
 * Tests HemaNetWorker's handling of an error_code 102 reply against a local HttpServer with a
 * single handler. That handler answers /login with a new token and answers any body containing
 * token=new with a page of two items, or with an HTML page when brokenRepeat is set. Everything
 * else gets a 102 failure. The worker's clientLogin override logs in synchronously through
 * executeTaskSync and writes the new token into the failed task's params. The listener appends
 * each callback to events as a string, and each test idles until enough events arrive, then
 * compares the whole sequence.
 */
package com.welvatro.hm_FrameWork;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.TestEnv;

/** The envelope and the 102 re-login rule: a list request with an expired token logs in again and is repeated. */
@RunWith(RobolectricTestRunner.class)
public class HemaNetWorkerTest {
	private HttpServer server;
	/**
	 * Filled by the listener in callback order and compared as one string, so both the order and
	 * the count of callbacks matter.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Set by one test before its task runs, so that the renewed request gets a body that is not
	 * JSON.
	 */
	private boolean brokenRepeat;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; info() reads the real port back when it
		// builds each URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The body decides the reply. The first list request carries token=old and gets 102,
			// and only the repeat, after clientLogin has put token=new into the params, gets data.
			String reply = ex.getRequestURI().getPath().equals("/login")
					? "{\"success\":true,\"msg\":\"ok\",\"error_code\":0,\"data\":[{\"token\":\"new\"}]}"
					: body.contains("token=new")
							? brokenRepeat ? "<html>502</html>" : "{\"success\":true,\"msg\":\"ok\",\"error_code\":0,\"data\":{\"total\":7,\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}]}}"
							: "{\"success\":false,\"msg\":\"请重新登录\",\"error_code\":102}";
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			// Every reply is status 200, failures included, so failure shows only in the JSON
			// envelope or, with brokenRepeat, in a body that cannot be parsed as JSON.
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private HemaHttpInfomation info(int id, String path) {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		return new HemaHttpInfomation() {
			public int getId() { return id; }
			public String getUrlPath() { return url; }
			public String getDescription() { return path; }
			public boolean isRootPath() { return false; }
		};
	}

	private HemaNetTask listTask() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", "old");
		// Starts with token old so the first request is refused with 102. Its parse turns the
		// page's items into their name strings.
		return new HemaNetTask(info(5, "/list"), params) {
			public Object parse(JSONObject json) throws xtom.frame.exception.DataParseException {
				return new HemaPageArrayResult<String>(json) {
					public String parse(JSONObject item) {
						return item.optString("name");
					}
				};
			}
		};
	}

	private HemaNetWorker worker(boolean canLogin) {
		HemaNetWorker w = new HemaNetWorker(RuntimeEnvironment.getApplication()) {
			protected boolean clientLogin(HemaNetTask failed) {
				// Returning false stands for a client that cannot log in again; the second test
				// expects this to reach onAutoLoginFailed.
				if (!canLogin)
					return false;
				try {
					// Runs the login on this thread and waits for its result. Any exception, a
					// parse failure included, makes the renewal report false.
					HemaBaseResult r = executeTaskSync(new HemaNetTask(info(-1, "/login"), new HashMap<String, String>()) {
						public Object parse(JSONObject json) throws xtom.frame.exception.DataParseException {
							return new HemaArrayResult<String>(json) {
								public String parse(JSONObject item) {
									return item.optString("token");
								}
							};
						}
					});
					// Changes the failed task's own params, so the repeated request sends
					// token=new. The first data item of the /login reply parses to "new".
					failed.getParams().put("token", ((HemaArrayResult<?>) r).getObjects().get(0).toString());
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
		w.setOnTaskExecuteListener(new HemaNetTaskExecuteListener(RuntimeEnvironment.getApplication()) {
			public void onPreExecute(HemaNetWorker n, HemaNetTask t) { events.add("pre"); }
			public void onPostExecute(HemaNetWorker n, HemaNetTask t) { events.add("post"); }
			public void onServerSuccess(HemaNetWorker n, HemaNetTask t, HemaBaseResult r) {
				HemaPageArrayResult<?> p = (HemaPageArrayResult<?>) r;
				// Records the total and the parsed items; the server's page gives "success 7 [a,
				// b]".
				events.add("success " + p.getTotalCount() + " " + p.getObjects());
			}
			public void onServerFailed(HemaNetWorker n, HemaNetTask t, HemaBaseResult r) { events.add("failed " + r.getMsg()); }
			public void onExecuteFailed(HemaNetWorker n, HemaNetTask t, int f) { events.add("execfailed"); }
			public boolean onAutoLoginFailed(HemaNetWorker n, HemaNetTask t, int f, HemaBaseResult r) {
				// Records the int argument and the reply's error code, which the second test
				// expects to be 0 and 102.
				events.add("autologinfailed " + f + " " + r.getError_code());
				return false;
			}
		});
		return w;
	}

	@Test
	public void expiredLoginIsRenewedAndTheRequestRepeated() {
		worker(true).executeTask(listTask());
		// The expected list holds a single pre and post, so the login and the repeated request add
		// no pre or post events of their own.
		TestEnv.idleUntil("reply", 10000, () -> events.size() >= 3);
		assertEquals("[pre, post, success 7 [a, b]]", events.toString());
	}

	@Test
	public void expiredLoginWithoutRenewalGoesToAutoLoginFailed() {
		worker(false).executeTask(listTask());
		TestEnv.idleUntil("reply", 10000, () -> events.size() >= 4);
		// The 102 reply first goes to onAutoLoginFailed. Since that returned false, it then goes
		// to onServerFailed with the server's msg.
		assertEquals("[pre, post, autologinfailed 0 102, failed 请重新登录]", events.toString());
	}

	@Test
	public void repeatThatFailsAfterRenewalIsAnExecuteFailure() {
		// The renewed request now gets HTML. The test expects that to end in onExecuteFailed, not
		// in a server failure.
		brokenRepeat = true;
		worker(true).executeTask(listTask());
		TestEnv.idleUntil("reply", 10000, () -> events.size() >= 3);
		assertEquals("[pre, post, execfailed]", events.toString());
	}
}
