/*
 * Parses one feed post from JSON into a Serializable object: the author's profile and community
 * role, the spread_ and relay_ details, text or audio content, interaction flags and counters, and
 * an optional list of Image objects. The constructor reads every scalar key first and then the
 * imgItems array, so a malformed array fails the whole constructor with DataParseException.
 * Setters exist only for goodflag, loveflag, subflag, goodcount, replycount and blogtype, so only
 * these values can change on a post after parsing.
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

public class Blog extends XtomObject implements Serializable {
	/**
	 * Fixed at 1; changing it makes posts serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 动态ID 
	private String client_id;// 发布人编号 
	private String nickname;// 发布人昵称 
	private String cmty_roletype;// 用户社区角色 4.普通成员 3.管理员 2.版主 1.官方 
	private String cmty_remarkname;// 用户社区备注名 5.普通成员 6.撤销 不为空显示 
	private String sex;// 用户性别 
	private String avatar;// 用户头像小图 
	private String friendflag;// 是否好友 
	private String friendname;// 好友备注名 
	private String cmty_id;// 社区ID 
	private String blogtype;// 动态类型 1.文字动态 2.个人求助动态 3.社区求助动态 5.原创语音 
	private String spread_nickname;// 吐槽人昵称 
	private String spread_avatar;// 吐槽人头像小图 
	private String spread_avatarbig;// 吐槽人头像大图 
	private String spread_type;// 吐槽人类型 0.无1.话题2.商家 
	private String spread_url;// 吐槽人跳转地址 
	private String type_id;// 动态发布类型 0.无 1.活动2.活动专题3.社区4.官方工作人员 
	private String name;// 名称 
	private String relaytype;// 转发类型 0.无1.子话题 
	private String relay_id;// 转发所属ID 
	private String relay_imgurl;// 转发子话题图片 
	private String relay_content;// 转发子话题内容
	private String topflag;// 置顶标示 0.否1.是 
	private String content;// 发布动态内容 
	private String goodflag;// 用户是否点赞动态 0.否1.是 
	private String loveflag;
	private String subflag;// 是否收藏 
	/**
	 * Kept as a string, so a caller comparing it with zero must parse it first.
	 */
	private String goodcount;// 点赞次数 小于等于0，不显示 
	private String replycount;// 评论次数 小于等于0，不显示  
	private String duration;// 时长 秒 
	private String imgcount;// 图片数量 
	private String audiourl;// 录音地址 
	private String regdate;// 动态时间
	private ArrayList<Image> imgItems;// 动态图片合集
	/**
	 * A null object leaves every field, including imgItems, null.
	 */
	public Blog(JSONObject jsonObject) throws DataParseException {
		try {
			if (null != jsonObject) {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				cmty_roletype = get(jsonObject, "cmty_roletype");
				cmty_remarkname = get(jsonObject, "cmty_remarkname");
				sex = get(jsonObject, "sex");
				avatar = get(jsonObject, "avatar");
				friendflag = get(jsonObject, "friendflag");
				friendname = get(jsonObject, "friendname");
				cmty_id = get(jsonObject, "cmty_id");
				blogtype = get(jsonObject, "blogtype");
				spread_nickname = get(jsonObject, "spread_nickname");
				spread_avatar = get(jsonObject, "spread_avatar");
				spread_avatarbig = get(jsonObject, "spread_avatarbig");
				spread_type = get(jsonObject, "spread_type");
				spread_url = get(jsonObject, "spread_url");
				type_id = get(jsonObject, "type_id");
				name = get(jsonObject, "name");
				relaytype = get(jsonObject, "relaytype");
				relay_id = get(jsonObject, "relay_id");
				relay_imgurl = get(jsonObject, "relay_imgurl");
				relay_content = get(jsonObject, "relay_content");
				topflag = get(jsonObject, "topflag");
				content = get(jsonObject, "content");
				goodflag = get(jsonObject, "goodflag");
				loveflag = get(jsonObject, "loveflag");
				subflag = get(jsonObject, "subflag");
				goodcount = get(jsonObject, "goodcount");
				replycount = get(jsonObject, "replycount");
				duration = get(jsonObject, "duration");
				// imgcount is read separately from imgItems, and nothing here checks that it
				// matches the list size.
				imgcount = get(jsonObject, "imgcount");
				audiourl = get(jsonObject, "audiourl");
				regdate = get(jsonObject, "regdate");
				// The image list is built only when the key exists, is not JSON null and its
				// string form passes the inherited isNull check; otherwise it stays null, not
				// empty. For example, {"imgItems":null} leaves imgItems null, while an array of
				// two objects gives a two-element list in array order.
				if(!jsonObject.isNull("imgItems")&&!isNull(jsonObject.getString("imgItems"))){
					JSONArray jsonList = jsonObject.getJSONArray("imgItems");
					int size = jsonList.length();
					imgItems = new ArrayList<Image>();
					// Every element must be a JSON object; getJSONObject throws JSONException for
					// anything else, and the outer catch turns that into DataParseException.
					for (int i = 0; i < size; i++) {
						imgItems.add(new Image(jsonList.getJSONObject(i)));
					}
				}
				// Logs only after the image list is built, so the log includes imgItems.
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Blog [id=" + id + ", client_id=" + client_id + ", nickname="
				+ nickname + ", cmty_roletype=" + cmty_roletype
				+ ", cmty_remarkname=" + cmty_remarkname + ", sex=" + sex
				+ ", avatar=" + avatar + ", friendflag=" + friendflag
				+ ", friendname=" + friendname + ", cmty_id=" + cmty_id
				+ ", blogtype=" + blogtype + ", spread_nickname="
				+ spread_nickname + ", spread_avatar=" + spread_avatar
				+ ", spread_avatarbig=" + spread_avatarbig + ", spread_type="
				+ spread_type + ", spread_url=" + spread_url + ", type_id="
				+ type_id + ", name=" + name + ", relaytype=" + relaytype
				+ ", relay_id=" + relay_id + ", relay_imgurl=" + relay_imgurl
				+ ", relay_content=" + relay_content + ", topflag=" + topflag
				+ ", content=" + content + ", goodflag=" + goodflag
				+ ", loveflag=" + loveflag + ", subflag=" + subflag
				+ ", goodcount=" + goodcount + ", replycount=" + replycount
				+ ", duration=" + duration + ", imgcount=" + imgcount
				+ ", audiourl=" + audiourl + ", regdate=" + regdate
				+ ", imgItems=" + imgItems + "]";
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

	public String getCmty_roletype() {
		return cmty_roletype;
	}

	public String getCmty_remarkname() {
		return cmty_remarkname;
	}

	public String getSex() {
		return sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getFriendflag() {
		return friendflag;
	}

	public String getFriendname() {
		return friendname;
	}

	public String getCmty_id() {
		return cmty_id;
	}

	public String getBlogtype() {
		return blogtype;
	}

	public String getSpread_nickname() {
		return spread_nickname;
	}

	public String getSpread_avatar() {
		return spread_avatar;
	}

	public String getSpread_avatarbig() {
		return spread_avatarbig;
	}

	public String getSpread_type() {
		return spread_type;
	}

	public String getSpread_url() {
		return spread_url;
	}

	public String getType_id() {
		return type_id;
	}

	public String getName() {
		return name;
	}

	public String getRelaytype() {
		return relaytype;
	}

	public String getRelay_id() {
		return relay_id;
	}

	public String getRelay_imgurl() {
		return relay_imgurl;
	}

	public String getRelay_content() {
		return relay_content;
	}

	public String getTopflag() {
		return topflag;
	}

	public String getContent() {
		return content;
	}

	public String getGoodflag() {
		return goodflag;
	}

	/**
	 * This setter and the ones below change this object only, so a like, love, subscribe or reply
	 * change can be shown on the post after parsing.
	 */
	public void setGoodflag(String goodflag) {
		this.goodflag = goodflag;
	}

	public String getLoveflag() {
		return loveflag;
	}

	public void setLoveflag(String loveflag) {
		this.loveflag = loveflag;
	}

	public String getSubflag() {
		return subflag;
	}

	public void setSubflag(String subflag) {
		this.subflag = subflag;
	}

	public String getGoodcount() {
		return goodcount;
	}

	/**
	 * Takes the new count as a string, so any arithmetic, such as adding one after a like, must be
	 * done by the caller on the parsed number before it is stored here.
	 */
	public void setGoodcount(String goodcount) {
		this.goodcount = goodcount;
	}

	public String getReplycount() {
		return replycount;
	}

	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}

	public String getDuration() {
		return duration;
	}

	public String getImgcount() {
		return imgcount;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public String getRegdate() {
		return regdate;
	}

	/**
	 * Returns the live list, or null when no images were parsed.
	 */
	public ArrayList<Image> getImgItems() {
		return imgItems;
	}

	/**
	 * Changing blogtype alters what getBlogtype reports for this post from then on.
	 */
	public void setBlogtype(String blogtype) {
		this.blogtype = blogtype;
	}
}
