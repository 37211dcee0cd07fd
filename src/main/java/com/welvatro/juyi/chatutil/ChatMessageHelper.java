/*
 * Pages one conversation's stored messages out of ChatDBClient for a chat screen and reports them
 * through HelperListener. The two factories build a where clause, its bind arguments and a
 * FirPagCount key for a private or a group conversation. getNewMessages has to run first, because
 * it sets the first and last row ids that getNextPage and later getNewMessages calls page from.
 * updateMessage writes one message back, and clearcount zeroes the conversation's unread count in
 * the conversation table.
 */
package com.welvatro.juyi.chatutil;

import java.util.ArrayList;
import java.util.Collections;

import android.content.Context;

/**
 * 一个会话的消息分页：首次取最新一页，下拉取更早的一页，有新消息时取新的
 */
public class ChatMessageHelper {
	/**
	 * Passed to the query as its row limit, so each page holds at most 20 messages.
	 */
	private static final String PAGE = "20";
	private final ChatDBClient db;
	private final String where;
	private final String[] args;
	private final FirPagCount key;
	private HelperListener listener;
	/** 已交给界面的最早、最新行号，-1 为尚未取过 */
	private long first = -1, last = -1;

	public interface HelperListener {
		/** 更早的一页，从旧到新；没有更早的为 null */
		void onNextPage(ArrayList<ChatMessage> messages);

		/** 新消息，从旧到新 */
		void onNewMessages(ArrayList<ChatMessage> messages);

		void onUpdate(ChatMessage message);
	}

	private ChatMessageHelper(Context context, String where, String[] args, FirPagCount key) {
		this.db = ChatDBClient.get(context);
		this.where = where;
		this.args = args;
		this.key = key;
	}

	/** 私聊 */
	public static ChatMessageHelper getSINInstance(Context context, String loginCid, String peerId, String clientType) {
		// The key fills owner, dxclientid and dxclientype, the fields FirPagDBClient matches a
		// private conversation on. The four arguments bind ChatDBClient.PRIVATE in this order.
		return new ChatMessageHelper(context, ChatDBClient.PRIVATE,
				new String[] { loginCid, clientType, peerId, peerId }, new FirPagCount(loginCid, null, null, peerId,
						null, null, null, clientType, null, null, null, null, null, null));
	}

	/** 群聊 */
	public static ChatMessageHelper getGroupInstance(Context context, String groupId) {
		String owner = ChatDBClient.owner();
		return new ChatMessageHelper(context, ChatDBClient.GROUP, new String[] { owner, groupId }, new FirPagCount(
				owner, null, null, null, null, null, null, null, null, null, groupId, null, null, null));
	}

	public void setHelperListener(HelperListener listener) {
		this.listener = listener;
	}

	/**
	 * Appends id as the last bind argument for the extra "_id>?" or "_id<?" clause. For a group,
	 * {owner, groupId} and id 57 give {owner, groupId, "57"}.
	 */
	private String[] args(long id) {
		String[] a = new String[args.length + 1];
		System.arraycopy(args, 0, a, 0, args.length);
		a[args.length] = String.valueOf(id);
		return a;
	}

	/** 首次为最新一页，之后为上次以后存入的消息 */
	public void getNewMessages() {
		long[] ids = { -1, -1 };
		ArrayList<ChatMessage> list;
		if (last < 0) {
			// select fills ids; after a DESC query this code reads ids[0] as the newest and ids[1]
			// as the oldest row id returned. Reversing turns newest-first into oldest-first for
			// the listener.
			list = db.select(where, args, "_id DESC", PAGE, ids);
			Collections.reverse(list);
			// An empty first load leaves last at -1, so the next call tries the latest page again.
			if (!list.isEmpty()) {
				first = ids[1];
				last = ids[0];
			}
		} else {
			// There is no limit here, so every row stored after last comes back in ascending
			// order.
			list = db.select(where + " AND _id>?", args(last), "_id", null, ids);
			if (!list.isEmpty())
				last = ids[1];
		}
		if (listener != null)
			listener.onNewMessages(list);
	}

	/** 更早的一页 */
	public void getNextPage() {
		long[] ids = { -1, -1 };
		// Before the first page has loaded there is nothing to page back from, so the listener
		// gets null. Example: with first at 101 it selects ids below 101 newest first, say 100
		// down to 81, reverses them and sets first to 81.
		ArrayList<ChatMessage> list = first < 0 ? new ArrayList<ChatMessage>()
				: db.select(where + " AND _id<?", args(first), "_id DESC", PAGE, ids);
		Collections.reverse(list);
		if (!list.isEmpty())
			first = ids[1];
		if (listener != null)
			listener.onNextPage(list.isEmpty() ? null : list);
	}

	/** 保存消息（没有则存入）并通知界面更新该条 */
	public void updateMessage(ChatMessage message) {
		// Written under the current ChatDBClient.owner(), not under the id the helper was built
		// with.
		db.update(ChatDBClient.owner(), message);
		if (listener != null)
			listener.onUpdate(message);
	}

	/** 本会话未读数清零 */
	public void clearcount() {
		FirPagDBClient.get(db.app).clearcount(key);
	}
}
