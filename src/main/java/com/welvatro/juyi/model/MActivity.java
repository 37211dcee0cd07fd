/*
 * Builds an activity record from one JSON object in a server response. Each scalar field is copied
 * as a string through the inherited get helper, and the optional imgItems array becomes a list of
 * Image objects. The JSON constructor fills everything and logs the result via toString, while the
 * String constructor sets only the name. Getters expose every field, and four setters let callers
 * change the end, repeat, join and check flags after parsing.
 */
package com.welvatro.juyi.model;

import com.welvatro.hm_FrameWork.model.Image;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MActivity extends XtomObject implements Serializable {
	/**
	 * Kept fixed so serialized instances still match after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All values stay as strings, including coordinates, counts, prices and times, so callers do
	 * any conversion. Each is null until the JSON constructor assigns it, and stays null after the
	 * name-only constructor.
	 */
	private String id, client_id, nickname, friendflag, friendname, avatar,
			name, content, type_id, type_name, city, now_datetime,
			mainbegintime, mainendtime, signupbegintime, signupendtime,
			endflag, lng, lat, district_name, maxmembercount, paytype,
			payprice, repeatflag, signupcheckflag, signupareatype, areaids,
			area_name, signuptype, posterurl, posterurlbig, imgurl, imgurlbig,
			membercount, applymembercount, joinflag, dutyflag, checkflag;
	/**
	 * Null unless the JSON holds a usable imgItems value; an empty array gives an empty list
	 * rather than null.
	 */
	private ArrayList<Image> imgs;

	/**
	 * Turns one activity JSON object into fields; a null object returns at once and leaves every
	 * field null. JSON errors, including an imgItems value that is not an array, surface as a
	 * DataParseException wrapping the JSONException.
	 */
	public MActivity(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			client_id = get(jsonObject, "client_id");
			nickname = get(jsonObject, "nickname");
			friendflag = get(jsonObject, "friendflag");
			friendname = get(jsonObject, "friendname");
			avatar = get(jsonObject, "avatar");
			name = get(jsonObject, "name");
			content = get(jsonObject, "content");
			type_id = get(jsonObject, "type_id");
			type_name = get(jsonObject, "type_name");
			city = get(jsonObject, "city");
			now_datetime = get(jsonObject, "now_datetime");
			mainbegintime = get(jsonObject, "mainbegintime");
			mainendtime = get(jsonObject, "mainendtime");
			signupbegintime = get(jsonObject, "signupbegintime");
			signupendtime = get(jsonObject, "signupendtime");
			endflag = get(jsonObject, "endflag");
			lng = get(jsonObject, "lng");
			lat = get(jsonObject, "lat");
			district_name = get(jsonObject, "district_name");
			maxmembercount = get(jsonObject, "maxmembercount");
			paytype = get(jsonObject, "paytype");
			payprice = get(jsonObject, "payprice");
			repeatflag = get(jsonObject, "repeatflag");
			signupcheckflag = get(jsonObject, "signupcheckflag");
			signupareatype = get(jsonObject, "signupareatype");
			areaids = get(jsonObject, "areaids");
			area_name = get(jsonObject, "area_name");
			signuptype = get(jsonObject, "signuptype");
			posterurl = get(jsonObject, "posterurl");
			posterurlbig = get(jsonObject, "posterurlbig");
			imgurl = get(jsonObject, "imgurl");
			imgurlbig = get(jsonObject, "imgurlbig");
			membercount = get(jsonObject, "membercount");
			applymembercount = get(jsonObject, "applymembercount");
			joinflag = get(jsonObject, "joinflag");
			dutyflag = get(jsonObject, "dutyflag");
			checkflag = get(jsonObject, "checkflag");
			// imgItems is optional. The org.json isNull call is true both for a missing key and
			// for JSON null, so getString below never sees a missing key. The second check, on the
			// string form, skips values the inherited isNull accepts. For an array of three
			// objects, size is 3 and imgs gets three Image entries in array order.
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
			// Logged only after every field is set, so the line shows the parsed state; moving it
			// earlier would log nulls.
			log_i(toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		// Lists every field including the image list, which prints as null when imgItems was
		// absent; the constructor relies on this for its log line.
		return "MActivity [id=" + id + ", client_id=" + client_id
				+ ", nickname=" + nickname + ", friendflag=" + friendflag
				+ ", friendname=" + friendname + ", avatar=" + avatar
				+ ", name=" + name + ", content=" + content + ", type_id="
				+ type_id + ", type_name=" + type_name + ", city=" + city
				+ ", now_datetime=" + now_datetime + ", mainbegintime="
				+ mainbegintime + ", mainendtime=" + mainendtime
				+ ", signupbegintime=" + signupbegintime + ", signupendtime="
				+ signupendtime + ", endflag=" + endflag + ", lng=" + lng
				+ ", lat=" + lat + ", district_name=" + district_name
				+ ", maxmembercount=" + maxmembercount + ", paytype=" + paytype
				+ ", payprice=" + payprice + ", repeatflag=" + repeatflag
				+ ", signupcheckflag=" + signupcheckflag + ", signupareatype="
				+ signupareatype + ", areaids=" + areaids + ", area_name="
				+ area_name + ", signuptype=" + signuptype + ", posterurl="
				+ posterurl + ", posterurlbig=" + posterurlbig + ", imgurl="
				+ imgurl + ", imgurlbig=" + imgurlbig + ", membercount="
				+ membercount + ", applymembercount=" + applymembercount
				+ ", joinflag=" + joinflag + ", dutyflag=" + dutyflag
				+ ", checkflag=" + checkflag + ", imgs=" + imgs + "]";
	}

	/**
	 * Builds a record carrying only a name, with no images and no logging, so every getter except
	 * getName returns null.
	 */
	public MActivity(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFriendflag() {
		return friendflag;
	}

	public String getFriendname() {
		return friendname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getType_id() {
		return type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public String getCity() {
		return city;
	}

	public String getNow_datetime() {
		return now_datetime;
	}

	public String getMainbegintime() {
		return mainbegintime;
	}

	public String getMainendtime() {
		return mainendtime;
	}

	public String getSignupbegintime() {
		return signupbegintime;
	}

	public String getSignupendtime() {
		return signupendtime;
	}

	public String getEndflag() {
		return endflag;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getMaxmembercount() {
		return maxmembercount;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getPayprice() {
		return payprice;
	}

	public String getRepeatflag() {
		return repeatflag;
	}

	public String getSignupcheckflag() {
		return signupcheckflag;
	}

	public String getSignupareatype() {
		return signupareatype;
	}

	public String getAreaids() {
		return areaids;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getSignuptype() {
		return signuptype;
	}

	public String getPosterurl() {
		return posterurl;
	}

	public String getPosterurlbig() {
		return posterurlbig;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getMembercount() {
		return membercount;
	}

	public String getApplymembercount() {
		return applymembercount;
	}

	public String getJoinflag() {
		return joinflag;
	}

	public String getDutyflag() {
		return dutyflag;
	}

	public String getCheckflag() {
		return checkflag;
	}

	public ArrayList<Image> getImgs() {
		return imgs;
	}

	/**
	 * Only the end, repeat, join and check flags can change after construction; all other fields
	 * stay as parsed.
	 */
	public void setEndflag(String endflag) {
		this.endflag = endflag;
	}

	public void setRepeatflag(String repeatflag) {
		this.repeatflag = repeatflag;
	}

	public void setJoinflag(String joinflag) {
		this.joinflag = joinflag;
	}

	public void setCheckflag(String checkflag) {
		this.checkflag = checkflag;
	}
}
