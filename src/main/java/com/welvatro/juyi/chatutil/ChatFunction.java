/*
 * Chat helpers for pack ids, timestamps, the group test and posting to the main thread.
 */
package com.welvatro.juyi.chatutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import android.os.Handler;
import android.os.Looper;

/**
 * 聊天工具方法
 */
public class ChatFunction {
	/** 消息包的唯一 id */
	public static String getPackIdStr() {
		// A UUID without dashes: 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** 群消息：dxgroupid 非空且不为 "0" */
	static boolean isGroup(String dxgroupid) {
		// For example, null, "" and "0" mean a private chat, while "12" means a group.
		return dxgroupid != null && dxgroupid.length() > 0 && !"0".equals(dxgroupid);
	}

	/** 在主线程执行 */
	static void onMain(Runnable r) {
		// Always posts, even when already on the main thread, so r runs later, never inline.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
