package com.welvatro.juyi;

import org.json.JSONObject;

import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;

import xtom.frame.exception.DataParseException;

/**
 * 通知列表结果（分页）
 */
public abstract class JuyiNoticeResult<T> extends HemaPageArrayResult<T> {

	public JuyiNoticeResult(JSONObject json) throws DataParseException {
		super(json);
	}
}
