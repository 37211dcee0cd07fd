/*
 * Network task whose response handling depends on keytype. A value of "1" gives a plain
 * HemaBaseResult with no model items parsed here, and any other value gives an array result of
 * VerifyType entries.
 */
package com.welvatro.juyi.nettask;

import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNetTask;
import com.welvatro.juyi.model.VerifyType;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 处理获取校验码任务
 */
public class CodeGetTask extends JuyiNetTask {
	private String keytype;
	public CodeGetTask(JuyiHttpInformation information,HashMap<String, String> params) {
		super(information, params);
		keytype = params.get("keytype");
	}

	@Override
	public Object parse(JSONObject json) throws DataParseException {
		 if("1".equals(keytype)){
			return new HemaBaseResult(json);
		}else{
			return new Result(json);
		}
	}
	/**
	 * Non-paged array result in which each JSON object becomes one VerifyType through the override
	 * below.
	 */
	private class Result extends HemaArrayResult<VerifyType>{

		public Result(JSONObject json) throws DataParseException {
			super(json);
		}

		@Override
		public VerifyType parse(JSONObject json) throws DataParseException {
			return new VerifyType(json);
		}
		
	}
	
}
