/*
 * Holds one picture record, filled either from a JSON object or from explicit values; only the id
 * and the two URLs are exposed, while toString prints every field.
 */
package com.welvatro.hm_FrameWork.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/** A picture: its thumbnail (imgurl) and full-size (imgurlbig) URLs. */
public class Image extends XtomObject implements Serializable {
	/**
	 * Serializable lets a list of these travel as an Intent extra, as ShowLargePicActivity reads
	 * under "images"; the fixed id keeps the serialized form's version stable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String client_id;
	private String keytype;
	private String keyid;
	private String imgurl;
	private String imgurlbig;
	private String content;

	public Image(JSONObject json) throws DataParseException {
		try {
			id = get(json, "id");
			client_id = get(json, "client_id");
			keytype = get(json, "keytype");
			keyid = get(json, "keyid");
			imgurl = get(json, "imgurl");
			imgurlbig = get(json, "imgurlbig");
			content = get(json, "content");
		} catch (JSONException e) {
			// A JSONException from any key read fails the whole object as DataParseException.
			throw new DataParseException(e);
		}
	}

	public Image(String id, String client_id, String keytype, String keyid, String imgurl, String imgurlbig,
			String content) {
		this.id = id;
		this.client_id = client_id;
		this.keytype = keytype;
		this.keyid = keyid;
		this.imgurl = imgurl;
		this.imgurlbig = imgurlbig;
		this.content = content;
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

	@Override
	public String toString() {
		return "Image [id=" + id + ", client_id=" + client_id + ", keytype=" + keytype + ", keyid=" + keyid
				+ ", imgurl=" + imgurl + ", imgurlbig=" + imgurlbig + ", content=" + content + "]";
	}
}
