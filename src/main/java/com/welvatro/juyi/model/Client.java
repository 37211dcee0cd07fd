/*
 * Holds one user entry parsed from JSON, or a bare entry that carries only a group name when built
 * with the second constructor. The parsed id falls back to client_id when id is absent or JSON
 * null, so the same class reads payloads that use either key. The checked flag is never read from
 * JSON and starts false; only setChecked changes it.
 */
package com.welvatro.juyi.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Client extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;// ID 
	private String nickname;// 昵称 
	private String charindex;// 首字母 
	private String avatar;// 头像（大图）URL 
	private String sex;// 性别 
	private String lng;// 经度 
	private String lat;// 纬度 
	private String remarkname;// 备注名 
	private String roletype;// 用户角色1.普通成员2.管理员3.系统维护人员4.社区版主
	private String groupname;// 组名 
	private boolean checked;// 是否选中 

	public Client(JSONObject jsonObject) throws DataParseException {
		try {
			if (null != jsonObject) {
				// For example, {"client_id":"7","nickname":"a"} has no id, so id becomes "7"; when
				// both keys are present, id wins.
				if(jsonObject.isNull("id")){
					id = get(jsonObject, "client_id");
				}else{
					id = get(jsonObject, "id");
				}
				nickname = get(jsonObject, "nickname");
				charindex = get(jsonObject, "charindex");
				avatar = get(jsonObject, "avatar");
				sex = get(jsonObject, "sex");
				lng = get(jsonObject, "lng");
				lat = get(jsonObject, "lat");
				remarkname = get(jsonObject, "remarkname");
				roletype = get(jsonObject, "roletype");
				// groupname is not read from JSON, so it stays null on parsed entries until
				// setGroupname is called.
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Client [id=" + id + ", nickname=" + nickname + ", charindex="
				+ charindex + ", avatar=" + avatar + ", sex=" + sex + ", lng="
				+ lng + ", lat=" + lat + ", remarkname=" + remarkname
				+ ", roletype=" + roletype + "]";
	}

	/**
	 * Every field except groupname stays null, checked stays false and nothing is logged.
	 */
	public Client(String groupname) {
		super();
		this.groupname = groupname;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCharindex() {
		return charindex;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getRemarkname() {
		return remarkname;
	}

	public String getRoletype() {
		return roletype;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

}
