package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 通知
 */
public class Notice extends JuyiBaseNotice {
	private String id;
	private String keytype;// 关联类型
	private String keyid;// 关联id
	private String noticetype;// 1 系统，2 新评论，4 活动
	private String looktype;// 1 可查看，2 已拒绝，3 已同意
	private String nickname;
	private String avatar;
	private String content;
	private String regdate;
	private String from_id;
	private String unread;

	public Notice(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				keytype = get(jsonObject, "keytype");
				keyid = get(jsonObject, "keyid");
				noticetype = get(jsonObject, "noticetype");
				looktype = get(jsonObject, "looktype");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				content = get(jsonObject, "content");
				regdate = get(jsonObject, "regdate");
				from_id = get(jsonObject, "from_id");
				unread = get(jsonObject, "unread");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String getDate() {
		return regdate;
	}

	@Override
	public String toString() {
		return "Notice [id=" + id + ", keytype=" + keytype + ", keyid=" + keyid + ", noticetype="
				+ noticetype + ", looktype=" + looktype + ", nickname=" + nickname + ", content="
				+ content + ", regdate=" + regdate + ", from_id=" + from_id + ", unread=" + unread
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getNoticetype() {
		return noticetype;
	}

	public String getLooktype() {
		return looktype;
	}

	public void setLooktype(String looktype) {
		this.looktype = looktype;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getFrom_id() {
		return from_id;
	}

	public String getUnread() {
		return unread;
	}
}
