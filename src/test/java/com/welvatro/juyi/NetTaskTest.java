/*
 * Checks that each nettask turns the same reply envelope into a different model class, depending
 * on the keytype value in the parameters it was built with. ITEM is wrapped once in a paged
 * envelope (PAGE) and once in a plain array envelope (ARRAY). The test parses these through each
 * task and asserts on the class of the first object, or on the class of the whole result where
 * there is no item list.
 */
package com.welvatro.juyi;

import static com.welvatro.juyi.JuyiHttpInformation.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.model.*;
import com.welvatro.juyi.nettask.*;

/** The nettasks pick the item model from the request's keytype when they read the reply envelope. */
@RunWith(RobolectricTestRunner.class)
public class NetTaskTest {
	private static final String ITEM = "{\"id\":\"1\",\"name\":\"n\"}";
	/**
	 * PAGE carries data.total and data.items, the paged shape that item() casts to
	 * HemaPageArrayResult; ARRAY puts the same ITEM directly in a data array.
	 */
	private static final String PAGE = "{\"success\":true,\"msg\":\"\",\"error_code\":0,\"data\":{\"total\":1,\"items\":[" + ITEM + "]}}";
	private static final String ARRAY = "{\"success\":true,\"msg\":\"\",\"error_code\":0,\"data\":[" + ITEM + "]}";

	@BeforeClass
	public static void env() {
		// JuyiHttpInformation reads JuyiConfig.SYS_ROOT once; point it at the stand-in first
		TestEnv.start();
	}

	private static HashMap<String, String> keytype(String keytype) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keytype", keytype);
		return params;
	}

	/**
	 * Works only for a task and keytype whose parse returns a paged result. A null result gets
	 * through the cast and then fails with a NullPointerException at getObjects.
	 */
	private static Object item(JuyiNetTask task) throws Exception {
		return ((HemaPageArrayResult<?>) task.parse(new JSONObject(PAGE))).getObjects().get(0);
	}

	@Test
	public void keytypeChoosesTheModel() throws Exception {
		assertTrue(item(new ActivityListTask(ACTIVITY_LIST, keytype("1"))) instanceof ActivityFirst);
		assertTrue(item(new ActivityListTask(ACTIVITY_LIST, keytype("2"))) instanceof MActivity);
		assertTrue(item(new AdListTask(AD_LIST, keytype("5"))) instanceof Blog);
		assertTrue(item(new AdListTask(AD_LIST, keytype("2"))) instanceof Advertisement);
		assertTrue(item(new ClientListTask(CLIENT_LIST, keytype("2"))) instanceof Client);
		assertTrue(item(new ClientListTask(CLIENT_LIST, keytype("7"))) instanceof ClientGroup);
		// ClientListTask has no model for keytype 3, so parsing yields null instead of a result.
		assertNull(new ClientListTask(CLIENT_LIST, keytype("3")).parse(new JSONObject(PAGE)));
		// For keytype 1, CodeGetTask builds a plain HemaBaseResult with no items, so the exact
		// class is compared and not an instanceof. For keytype 2 the same ARRAY envelope gives a
		// HemaArrayResult whose items are VerifyType.
		assertEquals(HemaBaseResult.class, new CodeGetTask(CODE_GET, keytype("1")).parse(new JSONObject(ARRAY)).getClass());
		Object verify = ((HemaArrayResult<?>) new CodeGetTask(CODE_GET, keytype("2")).parse(new JSONObject(ARRAY)))
				.getObjects().get(0);
		assertTrue(verify instanceof VerifyType);
	}
}
