/*
 * Reads two member-type counts from a JSON object as strings through the inherited get helper,
 * logs them, and exposes them through getters.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MemRight extends XtomObject {
	private String membertype1count, membertype2count;

	/**
	 * A null object leaves both counts null; a JSONException is rethrown as DataParseException.
	 */
	public MemRight(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			membertype1count = get(jsonObject, "membertype1count");
			membertype2count = get(jsonObject, "membertype2count");
			log_i(toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "MemRight [membertype1count=" + membertype1count
				+ ", membertype2count=" + membertype2count + "]";
	}

	public String getMembertype1count() {
		return membertype1count;
	}

	public String getMembertype2count() {
		return membertype2count;
	}

}
