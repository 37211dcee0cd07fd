package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 银联交易流水号
 */
public class UnionTrade extends XtomObject {
	private String tn;

	public UnionTrade(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				tn = get(jsonObject, "tn");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "UnionTrade [tn=" + tn + "]";
	}

	public String getTn() {
		return tn;
	}
}
