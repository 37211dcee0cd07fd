/*
 * SQLite store for chat history, with one instance per application context. Table chat holds one
 * row per message per logged-in owner, a column for each ChatMessage key, and a unique constraint
 * on owner plus pack id. Table firpag is also created here, for FirPagDBClient. Every method that
 * touches the tables is synchronized on the instance. select returns messages and writes the first
 * and last row ids into a caller's array.
 */
package com.welvatro.juyi.chatutil;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天记录数据库（表 chat，每行属于一个登录用户 owner）；会话表 firpag 见 FirPagDBClient
 */
public class ChatDBClient extends SQLiteOpenHelper {
	/** 私聊会话：owner, dxclienttype, 对方 id, 对方 id */
	static final String PRIVATE = "owner=? AND dxclienttype=? AND (fromjid=? OR tojid=?) AND ifnull(dxgroupid,'') IN ('','0')";
	/**
	 * Group conversation: owner and group id.
	 */
	static final String GROUP = "owner=? AND dxgroupid=?";
	private static ChatDBClient client;
	final Context app;

	private ChatDBClient(Context app) {
		super(app, "juyi_chat.db", null, 1);
		this.app = app;
	}

	public static synchronized ChatDBClient get(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is built when the application context differs from the stored one.
		if (client == null || client.app != app)
			client = new ChatDBClient(app);
		return client;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column list is joined from KEYS, e.g. keys a and b give "owner TEXT, a TEXT, b
		// TEXT". The unique pair backs the ignore-on-conflict insert.
		db.execSQL("CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, "
				+ String.join(" TEXT, ", ChatMessage.KEYS) + " TEXT, UNIQUE(owner, dxpackid))");
		db.execSQL("CREATE TABLE firpag (" + String.join(" TEXT, ", FirPagCount.KEYS) + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 当前登录用户（未登录为 ""） */
	static String owner() {
		// Returns "" when logged out, because SQLite selection arguments cannot be null.
		return ChatConfig.LOGIN_CID == null ? "" : ChatConfig.LOGIN_CID;
	}

	private static ContentValues values(String owner, ChatMessage m) {
		ContentValues cv = new ContentValues();
		cv.put("owner", owner);
		for (int i = 0; i < ChatMessage.KEYS.length; i++)
			cv.put(ChatMessage.KEYS[i], m.v[i]);
		return cv;
	}

	/** 存入一条消息；同一用户已有同一 dxpackid 的消息时不存，返回 false */
	synchronized boolean insert(String owner, ChatMessage m) {
		// insertWithOnConflict returns -1 when the row was ignored as a duplicate.
		return getWritableDatabase().insertWithOnConflict("chat", null, values(owner, m),
				SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/** 按 dxpackid 更新消息，没有则存入 */
	synchronized void update(String owner, ChatMessage m) {
		// update returns the number of rows changed; 0 means no such message exists, so it is
		// inserted.
		if (getWritableDatabase().update("chat", values(owner, m), "owner=? AND dxpackid=?",
				new String[] { owner, m.getdxpackid() }) == 0)
			insert(owner, m);
	}

	/** 重发：移到最后（新的行号），以便界面的新消息查询取到它 */
	synchronized void moveToEnd(String owner, ChatMessage m) {
		// Delete then insert gives the row a new autoincrement _id.
		getWritableDatabase().delete("chat", "owner=? AND dxpackid=?", new String[] { owner, m.getdxpackid() });
		insert(owner, m);
	}

	/** 行号与消息，按 order 排序 */
	synchronized ArrayList<ChatMessage> select(String where, String[] args, String order, String limit, long[] ids) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		Cursor c = getReadableDatabase().query("chat", null, where, args, null, null, order, limit);
		try {
			while (c.moveToNext()) {
				ChatMessage m = new ChatMessage();
				for (int i = 0; i < ChatMessage.KEYS.length; i++)
					m.v[i] = c.getString(c.getColumnIndexOrThrow(ChatMessage.KEYS[i]));
				long id = c.getLong(c.getColumnIndexOrThrow("_id"));
				if (list.isEmpty())
					ids[0] = id;
				ids[1] = id;
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 删除一条消息 */
	public synchronized void delete(ChatMessage m) {
		// The delete methods use owner(), the current login, while insert and update take the
		// owner as an argument.
		getWritableDatabase().delete("chat", "owner=? AND dxpackid=?",
				new String[] { owner(), m.getdxpackid() });
	}

	/** 清空与某人的私聊 */
	public synchronized void delete(String peerId, String clientType) {
		getWritableDatabase().delete("chat", PRIVATE,
				new String[] { owner(), clientType, peerId, peerId });
	}

	/** 清空群聊 */
	public synchronized void deleteGroup(String groupId) {
		getWritableDatabase().delete("chat", GROUP, new String[] { owner(), groupId });
	}
}
