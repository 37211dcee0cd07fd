/*
 * Parses an upload reply, where item1 is the file address and item2 is a thumbnail or a duration.
 * A null object leaves both null, and a JSONException becomes DataParseException.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 上传文件结果：item1 文件地址，item2 缩略图或时长
 */
public class FileUploadResult extends XtomObject {
	private String item1;
	private String item2;

	public FileUploadResult(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				item1 = get(jsonObject, "item1");
				item2 = get(jsonObject, "item2");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "FileUploadResult [item1=" + item1 + ", item2=" + item2 + "]";
	}

	public String getItem1() {
		return item1;
	}

	public String getItem2() {
		return item2;
	}
}
