/*
 * Checks how JuyiNetWorker handles error 102 on a client_get call. setUp gives the worker a
 * listener that records every outcome in events, runs init, stores its first SysInitInfo on the
 * application and saves a username and password. Each test then reads outcomes in arrival order
 * through next.
 */
package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetTaskExecuteListener;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Error 102: the worker logs in again with the saved username/password unless auto login is off. */
@RunWith(RobolectricTestRunner.class)
public class JuyiNetWorkerTest {
	/**
	 * Filled by the listener callbacks and drained by next: server results are added as objects
	 * and failures as strings that carry their message or error code.
	 */
	private final List<Object> events = new ArrayList<Object>();
	private JuyiApplication app;
	private JuyiNetWorker worker;

	@Before
	@SuppressWarnings("unchecked")
	public void setUp() {
		TestEnv.start();
		app = (JuyiApplication) RuntimeEnvironment.getApplication();
		worker = new JuyiNetWorker(app);
		worker.setOnTaskExecuteListener(new HemaNetTaskExecuteListener(app) {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			}

			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				events.add(r);
			}

			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
				events.add("failed " + r.getMsg());
			}

			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int f) {
				events.add("execfailed");
			}

			// Only the test with auto login set to no expects this string, and it must be the
			// first event it reads.
			public boolean onAutoLoginFailed(HemaNetWorker w, HemaNetTask t, int f, HemaBaseResult r) {
				events.add("autologinfailed " + r.getError_code());
				return true;
			}
		});
		worker.init();
		// The first event after init is cast to an array result, so a failure string arriving here
		// would make the cast throw before any test runs.
		app.setSysInitInfo(((HemaArrayResult<SysInitInfo>) next()).getObjects().get(0));
		XtomSharedPreferencesUtil.save(app, "username", "13800000002");
		JuyiUtil.savePassword(app, "123456");
	}

	private Object next() {
		// Drains the looper for up to 10000 ms until at least one event exists; removing index 0
		// keeps consumption in arrival order.
		TestEnv.idleUntil("reply", 10000, () -> !events.isEmpty());
		return events.remove(0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void expiredTokenLogsInAgainAndRepeats() {
		XtomSharedPreferencesUtil.save(app, "autoLogin", "yes");
		// The token passed is "expired"; after the worker logs in again and repeats the call, the
		// user id must be 2 and the token must differ from that value.
		worker.clientGet("expired", "2");
		User u = ((HemaArrayResult<User>) next()).getObjects().get(0);
		assertEquals("李四", u.getNickname());
		assertEquals("2", app.getUser().getId());
		assertNotEquals("expired", app.getUser().getToken());
	}

	@Test
	public void noReloginWhenAutoLoginIsOff() {
		XtomSharedPreferencesUtil.save(app, "autoLogin", "no");
		worker.clientGet("expired", "2");
		assertEquals("autologinfailed 102", next());
		assertNull(app.getUser());
	}
}
