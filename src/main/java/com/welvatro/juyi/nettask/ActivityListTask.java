/*
 * Network task whose response parser depends on the keytype request parameter, which is captured
 * when the task is built. A keytype of "1" yields a paged result of ActivityFirst items; any other
 * value, including a missing one, yields a paged result of MActivity items.
 */
package com.welvatro.juyi.nettask;

import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNetTask;
import com.welvatro.juyi.model.ActivityFirst;
import com.welvatro.juyi.model.MActivity;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 处理活动列表任务
 */
public class ActivityListTask extends JuyiNetTask {
	private String keytype;
	public ActivityListTask(JuyiHttpInformation information,HashMap<String, String> params) {
		super(information, params);
		// Read once here: a null params map throws a NullPointerException, and later edits to the
		// map do not change which parser is chosen.
		keytype = params.get("keytype");
	}

	@Override
	public Object parse(JSONObject json) throws DataParseException {
		if("1".equals(keytype)){
			return new Result(json);
		}else{
			return new AResult(json);
		}
	}
	private class Result extends HemaPageArrayResult<ActivityFirst>{

		public Result(JSONObject json) throws DataParseException {
			super(json);
		}

		@Override
		public ActivityFirst parse(JSONObject json) throws DataParseException {
			return new ActivityFirst(json);
		}
	}
	private class AResult extends HemaPageArrayResult<MActivity>{
		public AResult(JSONObject json) throws DataParseException {
			super(json);
		}
		@Override
		public MActivity parse(JSONObject json) throws DataParseException {
			return new MActivity(json);
		}
	}
}
