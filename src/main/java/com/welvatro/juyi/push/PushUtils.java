package com.welvatro.juyi.push;

import android.content.Context;

/**
 * 新消息提醒：保存是否有新的未读消息（收到聊天消息时置为有，进入聊天界面时清除）
 */
public class PushUtils {
	private static final String PREFS = "juyi_push";

	/**
	 * @param hasUnread 是否有新的未读消息
	 * @param count 新消息数
	 */
	public static void savemsgreadflag(Context context, boolean hasUnread, String count) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("msgreadflag", hasUnread)
				.putString("msgcount", count).apply();
	}

	/** 是否有新的未读消息（消息页签的红点） */
	public static boolean getmsgreadflag(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("msgreadflag", false);
	}
}
