/*
 * Parses a region (a city) from JSON: id, name and charindex. A null object leaves the fields
 * null, and a JSONException is rethrown as DataParseException.
 */
package com.welvatro.juyi.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 地区(城市)
 */
public class District extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String charindex;

	public District(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				charindex = get(jsonObject, "charindex");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "District [id=" + id + ", name=" + name + ", charindex=" + charindex + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCharindex() {
		return charindex;
	}
}
