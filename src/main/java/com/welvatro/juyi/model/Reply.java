/*
 * Parses one reply from a JSON object into string fields read through the inherited get helper.
 * These cover the author, text, parent reference, audio details and image count, plus an optional
 * list of Image objects built from imgItems. The constructor logs the parsed record via toString.
 * Afterwards the object is read-only through getters and can be serialized.
 */
package com.welvatro.juyi.model;

import com.welvatro.hm_FrameWork.model.Image;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Reply extends XtomObject implements Serializable {
	/**
	 * Kept fixed so serialized replies still match after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id, client_id, nickname, avatar, content, replytype,
			parentid, parentcontent, duration, audiourl, imgcount, regdate;
	/**
	 * Stays null unless imgItems is present, not JSON null and passes the inherited isNull check;
	 * an empty array gives an empty list.
	 */
	private ArrayList<Image> images;

	/**
	 * A null object returns with all fields null and nothing logged. Any JSONException, including
	 * one from a non-array imgItems, is rethrown as DataParseException.
	 */
	public Reply(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			client_id = get(jsonObject, "client_id");
			nickname = get(jsonObject, "nickname");
			avatar = get(jsonObject, "avatar");
			content = get(jsonObject, "content");
			replytype = get(jsonObject, "replytype");
			parentid = get(jsonObject, "parentid");
			parentcontent = get(jsonObject, "parentcontent");
			duration = get(jsonObject, "duration");
			audiourl = get(jsonObject, "audiourl");
			imgcount = get(jsonObject, "imgcount");
			regdate = get(jsonObject, "regdate");
			// getString below only runs once isNull has ruled out a missing key. Each array
			// element must be a JSON object and becomes one Image, kept in array order.
			if (!jsonObject.isNull("imgItems")) {
				if (!isNull(jsonObject.getString("imgItems"))) {
					JSONArray jsonList = jsonObject.getJSONArray("imgItems");
					int size = jsonList.length();
					images = new ArrayList<Image>();
					for (int i = 0; i < size; i++) {
						images.add(new Image(jsonList.getJSONObject(i)));
					}
				}
			}
			log_i(toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Reply [id=" + id + ", client_id=" + client_id + ", nickname="
				+ nickname + ", avatar=" + avatar + ", content=" + content
				+ ", replytype=" + replytype + ", parentid=" + parentid
				+ ", parentcontent=" + parentcontent + ", duration=" + duration
				+ ", audiourl=" + audiourl + ", imgcount=" + imgcount
				+ ", regdate=" + regdate + ", images=" + images + "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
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

	public String getReplytype() {
		return replytype;
	}

	public String getParentid() {
		return parentid;
	}

	public String getParentcontent() {
		return parentcontent;
	}

	public String getDuration() {
		return duration;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public String getImgcount() {
		return imgcount;
	}

	public String getRegdate() {
		return regdate;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

}
