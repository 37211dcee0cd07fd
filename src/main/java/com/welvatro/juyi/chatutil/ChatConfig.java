package com.welvatro.juyi.chatutil;

/**
 * 聊天设置：当前登录用户的聊天 id（即用户 id）和聊天服务器（XMPP）
 */
public class ChatConfig {
	/** 当前登录用户的聊天 id（用户 id），未登录为 null；由 ChatReceiver.login 设置 */
	public static String LOGIN_CID;
	/** XMPP 域：账号为 用户id@DOMAIN，群聊房间为 群id@conference.DOMAIN */
	public static String DOMAIN = System.getProperty("juyi.xmpp_domain", "localhost");
	public static String HOST = System.getProperty("juyi.xmpp_host", "127.0.0.1");
	public static int PORT = Integer.parseInt(System.getProperty("juyi.xmpp_port",
			System.getenv("XMPP_C2S_PORT") == null ? "15222" : System.getenv("XMPP_C2S_PORT")));

	/** 当前登录用户的聊天密码：网络服务在登录结果里只发给本人（User.chatpwd）；由 ChatReceiver.login 设置 */
	public static String LOGIN_PWD;
}
