/*
 * Parses a topic category, also used for goods categories, from JSON, or builds one from given
 * values. A null object leaves every field null, and a JSONException becomes DataParseException.
 * The checked flag is local selection state and is not read from JSON.
 */
package com.welvatro.juyi.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 话题分类（商品分类同用）
 */
public class BlogType extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String cmty_id;

	public BlogType(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				cmty_id = get(jsonObject, "cmty_id");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public BlogType(String id, String name, String cmty_id) {
		this.id = id;
		this.name = name;
		this.cmty_id = cmty_id;
	}

	@Override
	public String toString() {
		return "BlogType [id=" + id + ", name=" + name + ", cmty_id=" + cmty_id + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Starts false, and only setChecked changes it.
	 */
	private boolean checked;// 本地选中状态

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
