package com.welvatro.juyi.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 系统初始化信息
 */
public class SysInitInfo extends XtomObject {
	private String sys_web_service;// 后台服务接口根路径
	private String sys_plugins;// 第三方插件根路径
	private int sys_pagesize;// 列表每页条数
	private String msg_invite;// 邀请短信内容

	public SysInitInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				sys_web_service = get(jsonObject, "sys_web_service");
				sys_plugins = get(jsonObject, "sys_plugins");
				sys_pagesize = jsonObject.getInt("sys_pagesize");
				msg_invite = get(jsonObject, "msg_invite");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "SysInitInfo [sys_web_service=" + sys_web_service + ", sys_plugins=" + sys_plugins
				+ ", sys_pagesize=" + sys_pagesize + ", msg_invite=" + msg_invite + "]";
	}

	public String getSys_web_service() {
		return sys_web_service;
	}

	public String getSys_plugins() {
		return sys_plugins;
	}

	public int getSys_pagesize() {
		return sys_pagesize;
	}

	public String getMsg_invite() {
		return msg_invite;
	}
}
