/*
 * Reads the success flag, message and error code that every reply carries; the array and page
 * results extend it and read data afterwards.
 */
package com.welvatro.hm_FrameWork.result;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * The reply envelope: {"success": true|false, "msg": "...", "error_code": 0, "data": ...}.
 * error_code 102: the login is no longer valid.
 */
public class HemaBaseResult {
	private boolean success;
	private String msg;
	private int error_code;

	public HemaBaseResult(JSONObject json) throws DataParseException {
		// A null object or one without success is rejected; after that, an absent or null msg
		// becomes an empty string and an absent error_code becomes 0.
		if (json == null || !json.has("success"))
			throw new DataParseException(new JSONException("not a reply envelope: " + json));
		success = json.optBoolean("success", false);
		msg = json.isNull("msg") ? "" : json.optString("msg", "");
		error_code = json.optInt("error_code", 0);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getError_code() {
		return error_code;
	}

	@Override
	public String toString() {
		return "success=" + success + " msg=" + msg + " error_code=" + error_code;
	}
}
