/*
 * Builds a read-only holder for the three contact values (mobile, address and url) read from one
 * JSON object. A null object leaves all three null and throws nothing.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class AboutUs extends XtomObject{
	private String mobile;// 手机 
	private String address;// 地址 
	private String url;// 地址 

	public AboutUs(JSONObject jsonObject) throws DataParseException {
		if (null != jsonObject) {
			try {
				mobile = get(jsonObject, "mobile");
				address = get(jsonObject, "address");
				url = get(jsonObject, "url");
				log_i(toString());
			} catch (JSONException e) {
				// Wraps the org.json error so that callers only have to handle DataParseException.
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "AboutUs [mobile=" + mobile + ", address=" + address + ", url="
				+ url + "]";
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getUrl() {
		return url;
	}
}
