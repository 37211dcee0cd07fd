package com.welvatro.juyi.model;

import xtom.frame.XtomObject;

/**
 * 消息页条目（通知与会话）的共同父类，按时间排序
 */
public abstract class JuyiBaseNotice extends XtomObject {

	/**
	 * @return 时间 yyyy-MM-dd HH:mm:ss
	 */
	public abstract String getDate();
}
