/*
 * Builds outgoing chat messages and sends them. Each send* method fills a ChatMessage with the
 * sender's nickname, avatar and client type plus a new random pack id. sendMsg then marks the
 * message sending, stores it as the newest row in the chat table and in FirPagDBClient, notifies
 * ChatFresh listeners, and hands it to ChatReceiver with the listener. With no logged-in id, the
 * message is marked failed and listener.noStart is posted to the main thread instead. A group
 * client joins the group room when it is constructed.
 */
package com.welvatro.juyi.chatutil;

import android.content.Context;

/**
 * 向一个人或一个群发消息（经 ChatReceiver 的共用连接）：先存库（发送中），结果在主线程回调 ChatSendListener
 */
public class ChatClient {
	private final String clientType, nickname, avatar;
	private final ChatSendListener listener;
	private final Context context;

	/**
	 * @param toId 对方 id 或群 id
	 * @param clientType "0@" 个人，"1@店铺id" 店铺客服，"1" 群
	 * @param nickname 自己显示的昵称
	 * @param avatar 自己显示的头像
	 */
	public ChatClient(String toId, String clientType, String nickname, String avatar, ChatSendListener listener,
			Context context) {
		this.clientType = clientType;
		this.nickname = nickname;
		this.avatar = avatar;
		this.listener = listener;
		// Keeps the application context rather than the caller's context.
		this.context = context.getApplicationContext();
		// Only client type "1" is a group; the join happens once, when the client is constructed.
		if ("1".equals(clientType))
			ChatReceiver.joinGroup(toId);
	}

	/**
	 * Turns null into an empty string for stored text fields.
	 */
	private static String nn(String s) {
		return s == null ? "" : s;
	}

	/** 组织并发送一条消息 */
	private void send(String to, String stanza, String detail, String packtype, String groupId, String groupName,
			String groupAvatar, String toAvatar, String toNick, String extend) {
		// Arguments follow the ChatMessage constructor order: status "2" (sending),
		// groupisallowdifextend "0", empty msgtype, iscombine "1", receiveway "1" and an empty
		// shop guid. Each call gets a fresh timestamp and pack id.
		ChatMessage m = new ChatMessage(ChatConfig.LOGIN_CID, to, nn(stanza), ChatFunction.now(), "2", avatar,
				nickname, clientType, groupId, groupName, "0", nn(extend), "", packtype, "1", "1", toAvatar, toNick,
				ChatFunction.getPackIdStr(), "");
		m.setdxdetail(nn(detail));
		m.setdxgroupavatar(groupAvatar);
		sendMsg(m);
	}

	/** 发送（或重发失败的）消息，dxpackid 不变 */
	public void sendMsg(final ChatMessage m) {
		// A null LOGIN_CID means no one is logged in. The message gets status "0" (failed), the
		// listener is told on the main thread, and nothing is stored.
		if (ChatConfig.LOGIN_CID == null) {
			m.setIssend("0");
			ChatFunction.onMain(() -> listener.noStart(m));
			return;
		}
		m.setIssend("2");
		// moveToEnd deletes any row with this pack id and inserts it again. A resent message
		// therefore keeps its pack id but gets a new row id after newer rows.
		ChatDBClient.get(context).moveToEnd(ChatConfig.LOGIN_CID, m);
		FirPagDBClient.get(context).save(ChatConfig.LOGIN_CID, m, false);
		ChatFresh.fresh();
		ChatReceiver.send(m, listener);
	}

	public void sendText_siliao(String text, String toClientId, String toAvatar, String toNick, String extend) {
		// Private messages use group id "0", which isGroup and ChatDBClient.PRIVATE both treat as
		// not a group.
		send(toClientId, text, "", "1", "0", "", "", toAvatar, toNick, extend);
	}

	/** item2：大图地址 */
	public void sendImage_siliao(String item1, String item2, String item3, String toClientId, String toAvatar,
			String toNick, String extend) {
		// Media sends store item2 and item3 joined in dxdetail, e.g. "a" and "b" give "ab". Pack
		// types are 2 for image, 3 for voice and 4 for video, versus 1 for text.
		send(toClientId, item1, nn(item2) + nn(item3), "2", "0", "", "", toAvatar, toNick, extend);
	}

	/** item3：时长（秒） */
	public void sendVoice_siliao(String item1, String item2, String item3, String toClientId, String toAvatar,
			String toNick, String extend) {
		send(toClientId, item1, nn(item2) + nn(item3), "3", "0", "", "", toAvatar, toNick, extend);
	}

	public void sendVedio_siliao(String item1, String item2, String item3, String toClientId, String toAvatar,
			String toNick, String extend) {
		send(toClientId, item1, nn(item2) + nn(item3), "4", "0", "", "", toAvatar, toNick, extend);
	}

	public void sendText_qun(String text, String groupName, String groupAvatar, String groupId, String deptName) {
		// Group sends use the group id both as the recipient and as the group id, and leave the
		// recipient avatar and nickname empty.
		send(groupId, text, "", "1", groupId, groupName, groupAvatar, "", "", "");
	}

	public void sendImage_qun(String item1, String item2, String item3, String groupName, String groupAvatar,
			String groupId, String deptName) {
		send(groupId, item1, nn(item2) + nn(item3), "2", groupId, groupName, groupAvatar, "", "", "");
	}

	public void sendVoice_qun(String item1, String item2, String item3, String groupName, String groupAvatar,
			String groupId, String deptName) {
		send(groupId, item1, nn(item2) + nn(item3), "3", groupId, groupName, groupAvatar, "", "", "");
	}

	public void sendVedio_qun(String item1, String item2, String item3, String groupName, String groupAvatar,
			String groupId, String deptName) {
		send(groupId, item1, nn(item2) + nn(item3), "4", groupId, groupName, groupAvatar, "", "", "");
	}

	/**
	 * 分享等：私聊 groupId 为 "0"，群聊 toId 与 groupId 为群 id
	 *
	 * @param deptName 未用
	 * @param extend 店铺聊天的 dxextend
	 * @param shopguid 未用
	 */
	public void sendMessage(String toId, String stanza, String packtype, String groupName, String groupAvatar,
			String groupId, String deptName, String dxdetail, String toAvatar, String toNick, String extend,
			String shopguid) {
		// Passes the fields through unchanged, so the caller chooses the pack type and detail.
		send(toId, stanza, dxdetail, packtype, groupId, groupName, groupAvatar, toAvatar, toNick, extend);
	}
}
