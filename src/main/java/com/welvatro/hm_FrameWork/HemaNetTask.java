package com.welvatro.hm_FrameWork;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * One request: the interface, its form parameters and the files that go up with it (form field name to
 * local path; sent as multipart when not empty). parse() turns the reply into a result object.
 */
public abstract class HemaNetTask {
	private HemaHttpInfomation information;
	private HashMap<String, String> params;
	private HashMap<String, String> files;

	public HemaNetTask(HemaHttpInfomation information, HashMap<String, String> params) {
		this(information, params, null);
	}

	public HemaNetTask(HemaHttpInfomation information, HashMap<String, String> params,
			HashMap<String, String> files) {
		this.information = information;
		this.params = params;
		this.files = files;
	}

	public HemaHttpInfomation getHttpInformation() {
		return information;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, String> getFiles() {
		return files;
	}

	/** The reply (the whole envelope) as a HemaBaseResult or one of its subclasses. */
	public abstract Object parse(JSONObject json) throws DataParseException;
}
