/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/** Base of the models: reads string values out of JSON. */
public class XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public XtomObject() {
	}

	/** The string value of key; null when the key is missing or JSON null. */
	protected String get(JSONObject json, String key) throws JSONException {
		if (json == null || !json.has(key) || json.isNull(key))
			return null;
		return json.getString(key);
	}

	protected boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	protected void log_i(String msg) {
		Log.i(getClass().getSimpleName(), "" + msg);
	}
}
