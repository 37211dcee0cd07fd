/*
 * Parses one activity category from JSON, reading its id, name and count and turning each element
 * of the items array into an MActivity. If the object is null, or items is absent, JSON null or
 * rejected by the inherited isNull, the list stays null rather than empty, so callers of getAs
 * must check for null.
 */
package com.welvatro.juyi.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ActivityFirst extends XtomObject implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;// id
	private String name;// 分类名称
	private String itemsCount;// 该分类下的活动数目
	private ArrayList<MActivity> activities;// 分类下的活动合集
	public ActivityFirst(JSONObject jsonObject) throws DataParseException {
		try {
			if (null != jsonObject) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				itemsCount = get(jsonObject, "itemsCount");
				// Both checks run before getJSONArray, which would throw a JSONException if items
				// were missing.
				if(!jsonObject.isNull("items")&&!isNull(jsonObject.getString("items"))){
					JSONArray jsonList = jsonObject.getJSONArray("items");
					int size = jsonList.length();
					activities = new ArrayList<MActivity>();
					for (int i = 0; i < size; i++) {
						activities.add(new MActivity(jsonList.getJSONObject(i)));
					}
				}
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "ActivityFirst [id=" + id + ", name=" + name + ", itemsCount="
				+ itemsCount + ", as=" + activities + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getItemsCount() {
		return itemsCount;
	}

	/**
	 * Returns the live list, not a copy, so changes made by a caller show up in this object.
	 */
	public ArrayList<MActivity> getAs() {
		return activities;
	}
}
