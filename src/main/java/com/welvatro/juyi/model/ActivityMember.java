/*
 * Holds one activity sign-up entry parsed from a JSON object: who signed up, their profile and
 * friend details, their role and the meeting state. All thirteen values are kept as strings
 * exactly as get returns them, so numeric codes such as roletype or checktype have to be compared
 * as text. Only checktype and status have setters, so these two can be updated on this object
 * after parsing.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ActivityMember extends XtomObject {
	private String id;// 报名ID 
	private String act_id;// 活动ID 
	private String client_id;// 用户ID 
	private String nickname;// 昵称 
	private String friendflag;// 当前成员是否我的好友 
	private String friendname;// 好友备注名 
	private String avatar;// 头像（小图）URL 
	private String sex;// 性别 
	private String roletype;// 角色 1.用户2.管理员3.官方工作人员 
	private String checktype;// 约见状态 0.未约见1.已约见 
	private String signcontent;// 个性签名 
	private String peoplecount;// 活动已签到的人数 
	private String status;// 是否约见中 0.未开启约见1.开启约见

	/**
	 * A null object is accepted and leaves every field null. Any JSONException from get is
	 * rethrown as DataParseException, so a half-filled member never leaves the constructor.
	 */
	public ActivityMember(JSONObject jsonObject) throws DataParseException {
		if (null != jsonObject) {
			try {
				id = get(jsonObject, "id");
				act_id = get(jsonObject, "act_id");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				friendflag = get(jsonObject, "friendflag");
				friendname = get(jsonObject, "friendname");
				avatar = get(jsonObject, "avatar");
				sex = get(jsonObject, "sex");
				roletype = get(jsonObject, "roletype");
				checktype = get(jsonObject, "checktype");
				signcontent = get(jsonObject, "signcontent");
				peoplecount = get(jsonObject, "peoplecount");
				status = get(jsonObject, "status");
				// Logging runs only after every field is read, so the logged text shows the
				// complete parsed state.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ActivityMember [id=" + id + ", act_id=" + act_id
				+ ", client_id=" + client_id + ", nickname=" + nickname
				+ ", friendflag=" + friendflag + ", friendname=" + friendname
				+ ", avatar=" + avatar + ", sex=" + sex + ", roletype="
				+ roletype + ", checktype=" + checktype + ", signcontent="
				+ signcontent + ", peoplecount=" + peoplecount + ", status="
				+ status + "]";
	}

	public String getId() {
		return id;
	}

	public String getAct_id() {
		return act_id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFriendflag() {
		return friendflag;
	}

	public String getFriendname() {
		return friendname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getRoletype() {
		return roletype;
	}

	public String getChecktype() {
		return checktype;
	}

	public String getSigncontent() {
		return signcontent;
	}

	public String getPeoplecount() {
		return peoplecount;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Changes only this object's value; nothing here sends the new value anywhere.
	 */
	public void setChecktype(String checktype) {
		this.checktype = checktype;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
