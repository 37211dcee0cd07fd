package com.welvatro.juyi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import android.os.AsyncTask;
import android.os.Looper;

import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.juyi.chatutil.ChatReceiver;
import com.welvatro.stub.server.StubServer;

import xtom.frame.image.load.XtomImageWorker;

/** Shared test helper: the web service stand-in (once per JVM), its logged codes, and main-looper draining. */
public final class TestEnv {
	/** The running stand-in (for tests that set up its records, see com.welvatro.stub.server.StubData). */
	public static StubServer server;

	private TestEnv() {
	}

	/** Starts the stand-in once per JVM on a free 127.0.0.1 port, points juyi.sys_root at it and returns its root URL. */
	public static synchronized String start() {
		String root = System.getProperty("juyi.stub.root");
		if (root == null) {
			try {
				File log = File.createTempFile("juyi-stub", ".log");
				log.deleteOnExit();
				server = StubServer.start(0, new File("stubs/server/seed.json"), log);
				root = server.getRoot();
				System.setProperty("juyi.stub.log", log.getPath());
				System.setProperty("juyi.stub.root", root);
			} catch (Exception e) {
				throw new IllegalStateException("web service stand-in did not start", e);
			}
		}
		System.setProperty("juyi.sys_root", root);
		return root;
	}

	/** The last SMS / e-mail code the stand-in sent to this phone number or address (null when none). */
	public static String lastCode(String phoneOrEmail) {
		try {
			List<String> lines = Files.readAllLines(new File(System.getProperty("juyi.stub.log")).toPath(), StandardCharsets.UTF_8);
			String code = null;
			for (String l : lines) {
				int i = l.indexOf(" CODE " + phoneOrEmail + " ");
				if (i >= 0)
					code = l.substring(i + 7 + phoneOrEmail.length()).trim();
			}
			return code;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Lets the requests, image loads and background tasks still running answer on the main looper (call it
	 * after each test), so that no answer of one test reaches the screens of the next.
	 */
	public static void settle() {
		try {
			// the chat connection's queued work (a login's connection and room joins, sends) first
			((ExecutorService) field(ChatReceiver.class, "executor")).submit(() -> {
			}).get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			// still busy after 10 s: go on
		}
		ThreadPoolExecutor[] pools = { pool(HemaNetWorker.class), pool(XtomImageWorker.class), (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR };
		int quiet = 0;
		long end = System.currentTimeMillis() + 10000;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
			boolean idle = true;
			for (ThreadPoolExecutor p : pools)
				idle &= p.getActiveCount() == 0 && p.getQueue().isEmpty();
			quiet = idle ? quiet + 1 : 0;
		}
	}

	private static ThreadPoolExecutor pool(Class<?> c) {
		return (ThreadPoolExecutor) field(c, "executor");
	}

	private static Object field(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Drains the paused main looper until done, failing with what after timeoutMs. */
	public static void idleUntil(String what, long timeoutMs, BooleanSupplier done) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Calls one interface of the stand-in directly (form POST of key, value, ...) and returns its envelope. */
	public static JSONObject api(String name, String... kv) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(start() + "index.php/webservice/index/" + name).openConnection();
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2)
				b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(b.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}

	private static int phones;

	/** A phone number nobody has registered yet. */
	public static synchronized String newPhone() {
		return String.format("139%08d", ++phones);
	}

	/** Registers a new user through the stand-in's SMS-code steps and returns its phone number (password 123456). */
	public static String newUser() {
		String phone = newPhone();
		api("code_get", "keytype", "1", "username", phone);
		String temp = api("code_verify", "keytype", "1", "username", phone, "code", lastCode(phone), "email_code", "0")
				.optJSONArray("data").optJSONObject(0).optString("temp_token");
		api("client_add", "temp_token", temp, "username", phone, "password", "123456", "nickname", "新用户", "invitecode", "0");
		return phone;
	}
}
