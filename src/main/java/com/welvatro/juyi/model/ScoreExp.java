/*
 * Parses one score entry from a JSON object: id, the inorout value, count, content and regdate.
 * Each is kept as a string via the inherited get helper, logged once parsed, and read back through
 * getters.
 */
package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ScoreExp extends XtomObject {
	private String id, inorout, count, content, regdate;

	/**
	 * Null input leaves all five fields null, and a JSONException becomes DataParseException.
	 */
	public ScoreExp(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			inorout = get(jsonObject, "inorout");
			count = get(jsonObject, "count");
			content = get(jsonObject, "content");
			regdate = get(jsonObject, "regdate");
			log_i(toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "ScoreExp [id=" + id + ", inorout=" + inorout + ", count="
				+ count + ", content=" + content + ", regdate=" + regdate + "]";
	}

	public String getId() {
		return id;
	}

	public String getInorout() {
		return inorout;
	}

	public String getCount() {
		return count;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

}
