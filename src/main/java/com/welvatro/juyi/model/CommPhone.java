/*
 * Parses one category of phone numbers from JSON, turning each element of items into a Phone that
 * holds a name and a number. Phone is a non-static inner class with no get of its own, so its
 * field reads go through the enclosing CommPhone's inherited get. Each Phone therefore needs a
 * CommPhone instance, which the constructor supplies implicitly.
 */
package com.welvatro.juyi.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class CommPhone extends XtomObject {
	private String id;// ID 
	private String name;// 分类名称 
	private String itemsCount;// 该分类下的常用电话数目 
	private ArrayList<Phone> phones;// 常用电话合集

	public CommPhone(JSONObject jsonObject) throws DataParseException {
		try {
			if (null != jsonObject) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				itemsCount = get(jsonObject, "itemsCount");
				// As with the other list models, a missing or null items value leaves phones null
				// rather than empty.
				if(!jsonObject.isNull("items")&&!isNull(jsonObject.getString("items"))){
					JSONArray jsonList = jsonObject.getJSONArray("items");
					int size = jsonList.length();
					phones = new ArrayList<Phone>();
					for (int i = 0; i < size; i++) {
						phones.add(new Phone(jsonList.getJSONObject(i)));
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
		return "CommPhone [id=" + id + ", name=" + name + ", itemsCount="
				+ itemsCount + ", ps=" + phones + "]";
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

	public ArrayList<Phone> getPs() {
		return phones;
	}

	public class Phone {
		String name;// 名称 
		String mobile;// 手机

		/**
		 * Unlike its outer class, Phone does not log after parsing, and a null object leaves name
		 * and mobile null.
		 */
		public Phone(JSONObject jsonObject) throws DataParseException {
			if (null != jsonObject) {
				try {
					name = get(jsonObject, "name");
					mobile = get(jsonObject, "mobile");
				} catch (JSONException e) {
					throw new DataParseException(e);
				}
			}
		}

		@Override
		public String toString() {
			return "Phone [name=" + name + ", mobile=" + mobile + "]";
		}

		public String getName() {
			return name;
		}

		public String getMobile() {
			return mobile;
		}
	}
}
