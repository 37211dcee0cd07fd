/*
 * Keeps a static list of listeners to notify. fresh posts one task to the main thread that calls
 * each listener.
 */
package com.welvatro.juyi.chatutil;

import java.util.ArrayList;

/**
 * 有新消息存入时，在主线程通知注册的界面刷新
 */
public class ChatFresh {
	private static final ArrayList<ChatFreshListener> listeners = new ArrayList<ChatFreshListener>();

	public interface ChatFreshListener {
		void chatFresh();
	}

	public static void addChatFreshListener(ChatFreshListener l) {
		// Adding the same listener twice registers it only once.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public static void removeChatFreshListener(ChatFreshListener l) {
		listeners.remove(l);
	}

	static void fresh() {
		ChatFunction.onMain(new Runnable() {
			@Override
			public void run() {
				// Iterates over a copy, so a listener may unregister itself while being notified.
				for (ChatFreshListener l : new ArrayList<ChatFreshListener>(listeners))
					l.chatFresh();
			}
		});
	}
}
