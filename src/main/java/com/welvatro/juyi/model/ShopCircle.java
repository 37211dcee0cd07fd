package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 商圈
 */
public class ShopCircle extends XtomObject {
	private String id;
	private String name;

	public ShopCircle(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ShopCircle [id=" + id + ", name=" + name + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
