package com.welvatro.juyi.chatutil;

/**
 * 消息发送结果，在主线程回调，每条消息恰好一次
 */
public interface ChatSendListener {
	/** 聊天未开始（未登录聊天） */
	void noStart(ChatMessage cMessage);

	/** 无法连接聊天服务器 */
	void noConnect(ChatMessage cMessage);

	/** 发送成功 */
	void sucess(ChatMessage cMessage);

	/** 发送失败 */
	void failed(ChatMessage cMessage);
}
