/*
 * Network task that picks the paged result type for its response from the keytype request
 * parameter stored at construction. Each result subclass turns one JSON object into one model
 * item, either a Blog or an Advertisement.
 */
package com.welvatro.juyi.nettask;

import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNetTask;
import com.welvatro.juyi.model.Advertisement;
import com.welvatro.juyi.model.Blog;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 处理广告列表任务
 */
public class AdListTask extends JuyiNetTask {
	private String keytype;
	public AdListTask(JuyiHttpInformation information,HashMap<String, String> params) {
		super(information, params);
		keytype = params.get("keytype");
	}

	@Override
	public Object parse(JSONObject json) throws DataParseException {
		// Only "5" selects blog entries; every other value falls through to advertisements,
		// including null, since equals is called on the literal.
		if("5".equals(keytype)){
			return new BResult(json);
		}else{
			return new Result(json);
		}
	}
	private class Result extends HemaPageArrayResult<Advertisement>{

		public Result(JSONObject json) throws DataParseException {
			super(json);
		}

		@Override
		public Advertisement parse(JSONObject json) throws DataParseException {
			return new Advertisement(json);
		}
	}
	private class BResult extends HemaPageArrayResult<Blog>{
		public BResult(JSONObject json) throws DataParseException {
			super(json);
		}
		@Override
		public Blog parse(JSONObject json) throws DataParseException {
			return new Blog(json);
		}
	}
}
