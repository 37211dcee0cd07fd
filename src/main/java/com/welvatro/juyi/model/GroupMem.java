/*
 * Parses one group member from JSON: client id, nickname, remark name, avatar, sex and admin type,
 * each kept as the string the server sent. A null object leaves every field null, and a
 * JSONException is rethrown as DataParseException. Each parsed member is logged through toString.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 群组成员
 */
public class GroupMem extends XtomObject {
	private String client_id;
	private String nickname;
	private String remarkname;
	private String avatar;
	private String sex;
	private String admintype;

	public GroupMem(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				remarkname = get(jsonObject, "remarkname");
				avatar = get(jsonObject, "avatar");
				sex = get(jsonObject, "sex");
				admintype = get(jsonObject, "admintype");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "GroupMem [client_id=" + client_id + ", nickname=" + nickname + ", remarkname=" + remarkname + ", avatar=" + avatar + ", sex=" + sex + ", admintype=" + admintype + "]";
	}

	public String getClient_id() {
		return client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRemarkname() {
		return remarkname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getAdmintype() {
		return admintype;
	}
}
