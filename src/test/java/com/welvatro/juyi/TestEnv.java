package com.welvatro.juyi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import com.welvatro.stub.server.StubServer;

/** Shared test helper: the web service stand-in (once per JVM), its logged codes, and main-looper draining. */
public final class TestEnv {
	private TestEnv() {
	}

	/** Starts the stand-in once per JVM on a free 127.0.0.1 port, points juyi.sys_root at it and returns its root URL. */
	public static synchronized String start() {
		String root = System.getProperty("juyi.stub.root");
		if (root == null) {
			try {
				File log = File.createTempFile("juyi-stub", ".log");
				log.deleteOnExit();
				root = StubServer.start(0, new File("stubs/server/seed.json"), log).getRoot();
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
}
