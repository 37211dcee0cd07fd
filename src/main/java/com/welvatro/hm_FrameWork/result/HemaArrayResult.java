/*
 * Reads the common envelope through the base constructor, then turns the data array into a typed
 * list by handing each element to the subclass's parse.
 */
package com.welvatro.hm_FrameWork.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/** An envelope whose data is an array of item objects, each read by parse(). */
public abstract class HemaArrayResult<T> extends HemaBaseResult {
	private ArrayList<T> objects = new ArrayList<T>();

	public HemaArrayResult(JSONObject json) throws DataParseException {
		super(json);
		try {
			// A missing, null or non-array data leaves the list empty; an element that is not an
			// object throws and becomes DataParseException.
			JSONArray data = json.isNull("data") ? null : json.optJSONArray("data");
			if (data != null)
				for (int i = 0; i < data.length(); i++)
					objects.add(parse(data.getJSONObject(i)));
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public abstract T parse(JSONObject item) throws DataParseException;

	public ArrayList<T> getObjects() {
		return objects;
	}
}
