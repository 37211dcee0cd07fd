/*
 * Parses one advertisement entry from JSON: a small and a large image URL, plus the fields that
 * choose its jump target. That target is either an in-app target given by keytype and keyid, or a
 * link given by linktype, linkid and linkurl. Every value, including orderby, is a string, so
 * sorting on orderby as text would put "10" before "9".
 */
package com.welvatro.juyi.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Advertisement extends XtomObject implements Serializable{
	/**
	 * Fixed at 1; changing it makes copies serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 编号 
	private String imgurl;// 小图 
	private String imgurlbig;// 大图 
	private String keytype;// 0.无跳转 1.系统通知-2.吐槽 3.活动详情 4.社区详情 
	private String keyid;// 跳转关注编号 
	private String linktype;// 链接类型 0:无1:web
	private String linkid;// 资讯ID
	private String linkurl;// 链接地址 
	private String orderby;// 排序值

	/**
	 * A null object leaves every field null without throwing. A JSONException from get becomes a
	 * DataParseException.
	 */
	public Advertisement(JSONObject jsonObject) throws DataParseException {
		if (null != jsonObject) {
			try {
				id = get(jsonObject, "id");
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				keytype = get(jsonObject, "keytype");
				keyid = get(jsonObject, "keyid");
				linktype = get(jsonObject, "linktype");
				linkid = get(jsonObject, "linkid");
				linkurl = get(jsonObject, "linkurl");
				orderby = get(jsonObject, "orderby");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Advertisement [id=" + id + ", imgurl=" + imgurl
				+ ", imgurlbig=" + imgurlbig + ", keytype=" + keytype
				+ ", keyid=" + keyid + ", linktype=" + linktype + ", linkid="
				+ linkid + ", linkurl=" + linkurl + ", orderby=" + orderby
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getLinktype() {
		return linktype;
	}

	public String getLinkid() {
		return linkid;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public String getOrderby() {
		return orderby;
	}
}
