/*
 * Holds values read from a JSON object: an id, invite score, two member-type prices, a score and a
 * shop price, all kept as strings through the inherited get helper. The constructor logs the
 * parsed values via toString, and getters expose them read-only.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class NormalInfo extends XtomObject {
	private String id, invite_score, membertype1price, membertype2price, score,
			shop_price;

	/**
	 * Returns early on a null object, leaving every field null; a JSONException from parsing is
	 * rethrown as DataParseException.
	 */
	public NormalInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			invite_score = get(jsonObject, "invite_score");
			membertype1price = get(jsonObject, "membertype1price");
			membertype2price = get(jsonObject, "membertype2price");
			score = get(jsonObject, "score");
			shop_price = get(jsonObject, "shop_price");
			log_i(toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "NormalInfo [id=" + id + ", invite_score=" + invite_score
				+ ", membertype1price=" + membertype1price
				+ ", membertype2price=" + membertype2price + ", score=" + score
				+ ", shop_price=" + shop_price + "]";
	}

	public String getId() {
		return id;
	}

	public String getInvite_score() {
		return invite_score;
	}

	public String getMembertype1price() {
		return membertype1price;
	}

	public String getMembertype2price() {
		return membertype2price;
	}

	public String getScore() {
		return score;
	}

	public String getShop_price() {
		return shop_price;
	}

}
