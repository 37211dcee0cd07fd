/*
 * Holds one claim record parsed from JSON: the linked keytype and keyid, who claimed it, the
 * amount and the claim time, all kept as strings.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class CodeInfo extends XtomObject{
	private String keytype; // 关联类型
	private String keyid; // 关联ID
	private String client_id; // 用户ID 
	private String nickname; // 用户昵称 
	private String mobile; // 用户手机号
	private String number; // 红包数量
	private String regdate; // 领取时间 
	
	/**
	 * A null object leaves all seven fields null and skips logging. A JSONException from any get
	 * is rethrown as DataParseException before the log call, so a failed parse logs nothing.
	 */
	public CodeInfo(JSONObject jsonObject) throws DataParseException{
		if(jsonObject!=null){
			try {
				keytype=get(jsonObject, "keytype");
				keyid=get(jsonObject, "keyid");
				client_id=get(jsonObject, "client_id");
				nickname=get(jsonObject, "nickname");
				mobile=get(jsonObject, "mobile");
				// number stays a string, so a caller adding up amounts must parse it, and a
				// non-numeric value only shows up at that point.
				number=get(jsonObject, "number");
				regdate=get(jsonObject, "regdate");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
			log_i(toString());
		}
	}

	@Override
	public String toString() {
		return "CodeInfo [keytype=" + keytype + ", keyid=" + keyid
				+ ", client_id=" + client_id + ", nickname=" + nickname
				+ ", mobile=" + mobile + ", number=" + number + ", regdate="
				+ regdate + "]";
	}

	public String getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNumber() {
		return number;
	}

	public String getRegdate() {
		return regdate;
	}
}
