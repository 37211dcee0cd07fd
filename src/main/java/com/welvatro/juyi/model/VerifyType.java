/*
 * Parses a small JSON object into three string fields, verifytype, username and email, and then
 * logs them. A JSONException becomes a DataParseException, a null object leaves all fields null,
 * and the values are read-only after construction.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class VerifyType extends XtomObject{
	private String verifytype;
	private String username;
	private String email;
	public VerifyType(JSONObject jsonObject) throws DataParseException {
		try {
			if(jsonObject==null){
				return;
			}
			verifytype = get(jsonObject,"verifytype");
			username = get(jsonObject,"username");
			email = get(jsonObject,"email");
			// Logged only after all three reads have succeeded.
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}
	@Override
	public String toString() {
		return "VerifyType [verifytype=" + verifytype + ", username="
				+ username + ", email=" + email + "]";
	}
	public String getVerifytype() {
		return verifytype;
	}
	public String getUsername() {
		return username;
	}
	public String getEmail() {
		return email;
	}
	
}
