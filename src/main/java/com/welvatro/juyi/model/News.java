/*
 * Parses one news post from a JSON object. Eleven scalar fields are read as strings through the
 * inherited get helper, and the optional imgItems array becomes a list of Image objects. After
 * parsing, the constructor logs the full record through toString. Getters are the only access
 * afterwards, since no setters exist.
 */
package com.welvatro.juyi.model;

import com.welvatro.hm_FrameWork.model.Image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class News extends XtomObject {
	private String id, shop_id, shop_title, content, goodflag, goodcount,
			replycount, imgurlbig, imgurl, imgcount, regdate;
	/**
	 * Null when imgItems is missing, JSON null or rejected by the inherited isNull check; an empty
	 * array gives an empty list.
	 */
	private ArrayList<Image> imgs;

	/**
	 * A null object returns early with every field null. JSON failures, such as imgItems holding a
	 * non-array value, become DataParseException.
	 */
	public News(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			shop_id = get(jsonObject, "shop_id");
			shop_title = get(jsonObject, "shop_title");
			content = get(jsonObject, "content");
			goodflag = get(jsonObject, "goodflag");
			goodcount = get(jsonObject, "goodcount");
			replycount = get(jsonObject, "replycount");
			imgurlbig = get(jsonObject, "imgurlbig");
			imgurl = get(jsonObject, "imgurl");
			imgcount = get(jsonObject, "imgcount");
			regdate = get(jsonObject, "regdate");
			// Both checks must pass before getJSONArray is called. Each element must be a JSON
			// object, and two elements yield two Image entries in the same order. imgcount is
			// stored as given and is not compared with the list length.
			if (!jsonObject.isNull("imgItems")) {
				if (!isNull(jsonObject.getString("imgItems"))) {
					JSONArray jsonList = jsonObject.getJSONArray("imgItems");
					int size = jsonList.length();
					imgs = new ArrayList<Image>();
					for (int i = 0; i < size; i++) {
						imgs.add(new Image(jsonList.getJSONObject(i)));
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
		return "News [id=" + id + ", shop_id=" + shop_id + ", shop_title="
				+ shop_title + ", content=" + content + ", goodflag="
				+ goodflag + ", goodcount=" + goodcount + ", replycount="
				+ replycount + ", imgurlbig=" + imgurlbig + ", imgurl="
				+ imgurl + ", imgcount=" + imgcount + ", regdate=" + regdate
				+ ", imgs=" + imgs + "]";
	}

	public String getId() {
		return id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getShop_title() {
		return shop_title;
	}

	public String getContent() {
		return content;
	}

	public String getGoodflag() {
		return goodflag;
	}

	public String getGoodcount() {
		return goodcount;
	}

	public String getReplycount() {
		return replycount;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgcount() {
		return imgcount;
	}

	public String getRegdate() {
		return regdate;
	}

	public ArrayList<Image> getImgs() {
		return imgs;
	}

}
