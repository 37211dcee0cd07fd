package com.welvatro.juyi.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 店铺分类，含二级分类
 */
public class ShopType extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String imgurl;// 图标
	private ArrayList<TypeType> tts;// 二级分类，JSON 键 items

	public ShopType(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				imgurl = get(jsonObject, "imgurl");
				if (!jsonObject.isNull("items") && !isNull(jsonObject.getString("items"))) {
					JSONArray jsonList = jsonObject.getJSONArray("items");
					tts = new ArrayList<TypeType>();
					for (int i = 0; i < jsonList.length(); i++)
						tts.add(new TypeType(jsonList.getJSONObject(i)));
				}
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ShopType [id=" + id + ", name=" + name + ", imgurl=" + imgurl + ", tts=" + tts + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public ArrayList<TypeType> getTts() {
		return tts;
	}

	/**
	 * 二级分类
	 */
	public class TypeType implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String parentid;
		private String name;

		public TypeType(String id, String parentid, String name) {
			this.id = id;
			this.parentid = parentid;
			this.name = name;
		}

		public TypeType(JSONObject jsonObject) throws JSONException {
			this(get(jsonObject, "id"), get(jsonObject, "parentid"), get(jsonObject, "name"));
		}

		@Override
		public String toString() {
			return "TypeType [id=" + id + ", parentid=" + parentid + ", name=" + name + "]";
		}

		public String getId() {
			return id;
		}

		public String getParentid() {
			return parentid;
		}

		public String getName() {
			return name;
		}
	}
}
