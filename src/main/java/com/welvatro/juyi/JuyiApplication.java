/*
 * Keeps the app-wide login state: the static instance, set in onCreate, gives other code access to
 * the current user and the init info.
 */
package com.welvatro.juyi;

import android.app.Application;

import com.welvatro.juyi.chatutil.ChatReceiver;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;

/**
 * 应用：保存当前登录用户（游客为 null）和系统初始化信息
 */
public class JuyiApplication extends Application {
	private static JuyiApplication application;
	private User user;
	private SysInitInfo sysInitInfo;

	@Override
	public void onCreate() {
		application = this;
		super.onCreate();
	}

	public static JuyiApplication getInstance() {
		return application;
	}

	public User getUser() {
		return user;
	}

	/**
	 * 用户详情接口刷新的用户若不带 token，沿用当前登录的 token
	 */
	public void setUser(User user) {
		// Example: the current user has id "15" and token "abc", and a refresh returns id "15"
		// with an empty token; "abc" is written into the new object. A different id or a null
		// argument copies nothing.
		if (user != null && this.user != null && (user.getToken() == null || user.getToken().length() == 0)
				&& this.user.getId() != null && this.user.getId().equals(user.getId()))
			user.setToken(this.user.getToken());
		this.user = user;
		// 聊天连接属于当前登录用户：用户变了则换连接，游客关闭
		ChatReceiver.login(this, user == null ? null : user.getId(), user == null ? null : user.getChatpwd());
	}

	public SysInitInfo getSysInitInfo() {
		return sysInitInfo;
	}

	public void setSysInitInfo(SysInitInfo sysInitInfo) {
		this.sysInitInfo = sysInitInfo;
	}
}
