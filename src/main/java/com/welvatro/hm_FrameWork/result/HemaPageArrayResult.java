package com.welvatro.hm_FrameWork.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/** An envelope whose data is one page of a list: {"total": N, "items": [...]}, each item read by parse(). */
public abstract class HemaPageArrayResult<T> extends HemaBaseResult {
	private ArrayList<T> objects = new ArrayList<T>();
	private int totalCount;

	public HemaPageArrayResult(JSONObject json) throws DataParseException {
		super(json);
		try {
			JSONObject data = json.isNull("data") ? null : json.optJSONObject("data");
			if (data != null) {
				totalCount = data.optInt("total", 0);
				JSONArray items = data.isNull("items") ? null : data.optJSONArray("items");
				if (items != null)
					for (int i = 0; i < items.length(); i++)
						objects.add(parse(items.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public abstract T parse(JSONObject item) throws DataParseException;

	public ArrayList<T> getObjects() {
		return objects;
	}

	/** The number of records on the server, not of this page. */
	public int getTotalCount() {
		return totalCount;
	}
}
