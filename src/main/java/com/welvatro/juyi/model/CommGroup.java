/*
 * Parses a community or friend group, also used for merchant service staff, from JSON, or builds
 * one from given values. A null object leaves the fields null, and a JSONException becomes
 * DataParseException.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 社区分组、好友分组（商家客服也以此表示）
 */
public class CommGroup extends XtomObject {
	private String id;
	private String name;
	private String content;

	public CommGroup(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				content = get(jsonObject, "content");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public CommGroup(String id, String name, String content) {
		this.id = id;
		this.name = name;
		this.content = content;
	}

	@Override
	public String toString() {
		return "CommGroup [id=" + id + ", name=" + name + ", content=" + content + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
