package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 商家入驻申请信息
 */
public class ShopApplyJoinInfo extends XtomObject {
	private String name;
	private String mobile;
	private String qq;
	private String email;

	public ShopApplyJoinInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				name = get(jsonObject, "name");
				mobile = get(jsonObject, "mobile");
				qq = get(jsonObject, "qq");
				email = get(jsonObject, "email");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ShopApplyJoinInfo [name=" + name + ", mobile=" + mobile + ", qq=" + qq + ", email=" + email + "]";
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getQq() {
		return qq;
	}

	public String getEmail() {
		return email;
	}
}
