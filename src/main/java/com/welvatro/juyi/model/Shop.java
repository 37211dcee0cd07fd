/*
 * Holds one shop record parsed from a server JSON object, together with its list of waiters. The
 * constructor copies each keyed value into a String field, builds a Waiter for each element of the
 * waiterItems array when one is present, and then logs the record. After that the object is read
 * through getters, and loveflag is the only field that can be changed. No value is converted, so
 * coordinates, counts and dates all stay as raw strings, and any JSON failure surfaces as
 * DataParseException.
 */
package com.welvatro.juyi.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Shop extends XtomObject implements Serializable{
	/**
	 * Fixed serialization version; a Shop can be serialized together with its waiter list because
	 * ArrayList and Waiter are both Serializable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String client_id;
	private String type_id;
	private String second_type_id;
	private String name;
	private String mobile;
	private String content;
	private String avatar;
	private String avatarbig;
	private String imgurl;
	private String imgurlbig;
	private String imgcount;
	private String status;
	private String begindate;
	private String enddate;
	private String nowdate;
	private String membertype1flag;
	private String member1begindate;
	private String member1enddate;
	private String member1content;
	private String member1title;
	private String member1imgurl;
	private String membertype2flag;
	private String member2begindate;
	private String member2enddate;
	private String member2content;
	private String member2title;
	private String member2imgurl;
	private String district_name;
	private String lng;
	private String lat;
	private String loveflag;
	private String replyflag;
	private String replylevel;
	private String couponcount;
	private String waiterCount;
	/**
	 * Stays null unless the JSON carries a non-null waiterItems value, so callers see a
	 * difference: a missing list is null, while an empty array gives an empty ArrayList.
	 */
	private ArrayList<Waiter> ws;
	/**
	 * Fills the fields in a single pass over the given object; a null argument leaves every field,
	 * ws included, null instead of throwing.
	 */
	public Shop(JSONObject jsonObject) throws DataParseException {
		try {
			if(jsonObject==null){
				return;
			}
			id = get(jsonObject, "id");
			client_id = get(jsonObject, "client_id");
			type_id = get(jsonObject, "type_id");
			second_type_id = get(jsonObject, "second_type_id");
			name = get(jsonObject, "name");
			mobile = get(jsonObject, "mobile");
			content = get(jsonObject,"content");
			avatar = get(jsonObject, "avatar");
			avatarbig = get(jsonObject, "avatarbig");
			imgurl = get(jsonObject, "imgurl");
			imgurlbig = get(jsonObject, "imgurlbig");
			imgcount = get(jsonObject, "imgcount");
			status = get(jsonObject, "status");
			begindate = get(jsonObject, "begindate");
			enddate = get(jsonObject, "enddate");
			nowdate = get(jsonObject, "nowdate");
			membertype1flag = get(jsonObject, "membertype1flag");
			member1begindate = get(jsonObject, "member1begindate");
			member1enddate = get(jsonObject, "member1enddate");
			member1content = get(jsonObject, "member1content");
			member1title = get(jsonObject, "member1title");
			member1imgurl = get(jsonObject, "member1imgurl");
			membertype2flag = get(jsonObject, "membertype2flag");
			member2begindate = get(jsonObject, "member2begindate");
			member2enddate = get(jsonObject, "member2enddate");
			member2content = get(jsonObject, "member2content");
			member2title = get(jsonObject,"member2title");
			member2imgurl = get(jsonObject, "member2imgurl");
			district_name = get(jsonObject, "district_name");
			lng = get(jsonObject, "lng");
			lat = get(jsonObject, "lat");
			loveflag = get(jsonObject, "loveflag");
			replyflag = get(jsonObject, "replyflag");
			replylevel = get(jsonObject, "replylevel");
			couponcount = get(jsonObject, "couponcount");
			waiterCount = get(jsonObject, "waiterCount");
			// Both checks must pass before the value is read as an array: jsonObject.isNull is
			// true for a missing key or a JSON null, and the framework isNull test is then applied
			// to the value read back as a string.
			if(!jsonObject.isNull("waiterItems") && !isNull(jsonObject.getString("waiterItems"))){
				JSONArray JsonList = jsonObject.getJSONArray("waiterItems");
				int size = JsonList.length();
				ws = new ArrayList<Shop.Waiter>();
				// Elements are added in array order, so index i of ws matches index i of
				// waiterItems; an element that is not an object makes getJSONObject throw, which
				// ends construction through the catch below.
				for (int i = 0; i < size; i++) {
					ws.add(new Waiter(JsonList.getJSONObject(i)));
				}
			}
			// Logs the whole record, including each waiter through Waiter.toString, once every
			// field has been set.
			log_i(toString());
		} catch (JSONException e) {
			// Wraps any JSONException from the reads so that callers handle a single checked parse
			// failure type; the half-built Shop is never returned.
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Shop [id=" + id + ", client_id=" + client_id + ", type_id="
				+ type_id + ", second_type_id=" + second_type_id + ", name="
				+ name + ", mobile=" + mobile + ", content=" + content
				+ ", avatar=" + avatar + ", avatarbig=" + avatarbig
				+ ", imgurl=" + imgurl + ", imgurlbig=" + imgurlbig
				+ ", imgcount=" + imgcount + ", status=" + status
				+ ", begindate=" + begindate + ", enddate=" + enddate
				+ ", nowdate=" + nowdate + ", membertype1flag="
				+ membertype1flag + ", member1begindate=" + member1begindate
				+ ", member1enddate=" + member1enddate + ", member1content="
				+ member1content + ", member1title=" + member1title
				+ ", member1imgurl=" + member1imgurl + ", membertype2flag="
				+ membertype2flag + ", member2begindate=" + member2begindate
				+ ", member2enddate=" + member2enddate + ", member2content="
				+ member2content + ", member2title=" + member2title
				+ ", member2imgurl=" + member2imgurl + ", district_name="
				+ district_name + ", lng=" + lng + ", lat=" + lat
				+ ", loveflag=" + loveflag + ", replyflag=" + replyflag
				+ ", replylevel=" + replylevel + ", couponcount=" + couponcount
				+ ", waiterCount=" + waiterCount + ", ws=" + ws + "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getType_id() {
		return type_id;
	}

	public String getSecond_type_id() {
		return second_type_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getContent() {
		return content;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatarbig() {
		return avatarbig;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getImgcount() {
		return imgcount;
	}

	public String getStatus() {
		return status;
	}

	public String getBegindate() {
		return begindate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getNowdate() {
		return nowdate;
	}

	public String getMembertype1flag() {
		return membertype1flag;
	}

	public String getMember1begindate() {
		return member1begindate;
	}

	public String getMember1enddate() {
		return member1enddate;
	}

	public String getMember1content() {
		return member1content;
	}

	public String getMembertype2flag() {
		return membertype2flag;
	}

	public String getMember2begindate() {
		return member2begindate;
	}

	public String getMember2enddate() {
		return member2enddate;
	}

	public String getMember2content() {
		return member2content;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getLoveflag() {
		return loveflag;
	}

	public String getReplylevel() {
		return replylevel;
	}

	public String getCouponcount() {
		return couponcount;
	}

	public String getWaiterCount() {
		return waiterCount;
	}

	/**
	 * Returns the live list, not a copy, so changes made by a caller show up in this Shop; it may
	 * be null, as noted on ws.
	 */
	public ArrayList<Waiter> getWs() {
		return ws;
	}

	/**
	 * The only setter, so the love flag can be changed locally after parsing; nothing else here
	 * updates it.
	 */
	public void setLoveflag(String loveflag) {
		this.loveflag = loveflag;
	}

	public String getMember1title() {
		return member1title;
	}

	public String getMember1imgurl() {
		return member1imgurl;
	}

	public String getMember2title() {
		return member2title;
	}

	public String getMember2imgurl() {
		return member2imgurl;
	}

	public String getReplyflag() {
		return replyflag;
	}
	/**
	 * Non-static inner class: each Waiter holds a reference to its enclosing Shop, so it can only
	 * be created from a Shop instance, and serializing a Waiter also writes that Shop.
	 */
	public class Waiter extends XtomObject implements Serializable{
		private static final long serialVersionUID = 1L;
		String client_id;
		String content;
		String name;
		public Waiter(JSONObject jsonObject) throws DataParseException {
			try {
				// As with Shop, a null object yields a Waiter whose three fields are all null.
				if (jsonObject == null) {
					return;
				}
				client_id = get(jsonObject,"client_id");
				content = get(jsonObject,"content");
				name = get(jsonObject,"name");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
		@Override
		public String toString() {
			return "Waiter [client_id=" + client_id + ", content=" + content
					+ ", name=" + name + "]";
		}
		public String getClient_id() {
			return client_id;
		}
		public String getContent() {
			return content;
		}
		public String getName() {
			return name;
		}
	}
}
