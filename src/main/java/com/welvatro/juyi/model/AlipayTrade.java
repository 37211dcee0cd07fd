/*
 * Parses the Alipay signing string from a server JSON reply. A null object leaves it null, and a
 * JSONException is rethrown as DataParseException.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 支付宝交易签名串
 */
public class AlipayTrade extends XtomObject {
	private String alipaysign;

	public AlipayTrade(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				alipaysign = get(jsonObject, "alipaysign");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "AlipayTrade [alipaysign=" + alipaysign + "]";
	}

	public String getAlipaysign() {
		return alipaysign;
	}
}
