package com.welvatro.stub.server;

import com.welvatro.juyi.TestEnv;

/** Test setup only: changes or adds records of the running web service stand-in. */
public final class StubData {
	private StubData() {
	}

	/** Sets fields (key, value, ...) of the record with this id. */
	public static void set(String table, String id, Object... kv) {
		TestEnv.server.get(table, id).set(kv);
	}

	/** Adds a record (key, value, ...) and returns its id. */
	public static String add(String table, Object... kv) {
		return TestEnv.server.add(table, kv).s("id");
	}
}
