package com.welvatro.juyi.model;

import xtom.frame.XtomObject;

/**
 * 活动报名需填写的信息项（本地数据）
 */
public class SignupType extends XtomObject {
	private String id;
	private String name;
	private boolean check;// 是否选中

	public SignupType(String id, String name, boolean check) {
		this.id = id;
		this.name = name;
		this.check = check;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
