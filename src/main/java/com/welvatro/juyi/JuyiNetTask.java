/*
 * Common base for this app's request tasks: both constructors pass straight to HemaNetTask, one of
 * them with upload files, and every subclass must supply parse for the reply JSON.
 */
package com.welvatro.juyi;

import java.util.HashMap;

import org.json.JSONObject;

import com.welvatro.hm_FrameWork.HemaNetTask;

import xtom.frame.exception.DataParseException;

/**
 * 网络请求任务
 */
public abstract class JuyiNetTask extends HemaNetTask {

	public JuyiNetTask(JuyiHttpInformation information, HashMap<String, String> params) {
		super(information, params);
	}

	/**
	 * @param files 要上传的文件，键为参数名，值为本地路径
	 */
	public JuyiNetTask(JuyiHttpInformation information, HashMap<String, String> params,
			HashMap<String, String> files) {
		super(information, params, files);
	}

	@Override
	public abstract Object parse(JSONObject json) throws DataParseException;
}
