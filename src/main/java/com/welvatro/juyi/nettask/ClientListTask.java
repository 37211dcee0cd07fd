/*
 * Network task that maps the keytype request parameter to a paged result of either Client or
 * ClientGroup items. The choice is made when parse is called, using the value captured in the
 * constructor.
 */
package com.welvatro.juyi.nettask;

import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNetTask;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.ClientGroup;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 处理会员列表任务
 */
public class ClientListTask extends JuyiNetTask {
	private String keytype;
	public ClientListTask(JuyiHttpInformation information,HashMap<String, String> params) {
		super(information, params);
		keytype = params.get("keytype");
	}

	@Override
	public Object parse(JSONObject json) throws DataParseException {
		// Calling equals on the literal keeps a null keytype from throwing; for example, keytype
		// "6" gives a CResult of Client items, while "7" gives a GResult of groups.
		if("2".equals(keytype) || "6".equals(keytype) || "1".equals(keytype) || "8".equals(keytype)){
			return new CResult(json);
		}else if("7".equals(keytype) || "5".equals(keytype)){
			return new GResult(json);
		}else{
			// Any keytype outside 1, 2, 5, 6, 7 and 8, or no keytype at all, produces no result
			// object.
			return null;
		}
	}
	private class GResult extends HemaPageArrayResult<ClientGroup>{
		public GResult(JSONObject json) throws DataParseException {
			super(json);
		}
		@Override
		public ClientGroup parse(JSONObject json)
				throws DataParseException {
			return new ClientGroup(json);
		}
	}
	private class CResult extends HemaPageArrayResult<Client>{
		public CResult(JSONObject json) throws DataParseException {
			super(json);
		}
		@Override
		public Client parse(JSONObject json) throws DataParseException {
			return new Client(json);
		}
	}
}
