/*
 * Reads and writes the firpag table through ChatDBClient's database, with one row per conversation
 * keyed by owner plus either the group id or the peer id and client type. where and args pick that
 * key for a FirPagCount, so delete, clearcount and save all hit the same row. save builds the
 * FirPagCount from a ChatMessage, carries the stored unread count forward, then updates the row or
 * inserts it.
 */
package com.welvatro.juyi.chatutil;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 消息页会话数据库（ChatDBClient 的表 firpag），每个会话一行
 */
public class FirPagDBClient {
	/**
	 * Matches only rows whose group id is null, '' or '0', so a private conversation never matches
	 * a group row.
	 */
	private static final String PRIVATE = "owner=? AND dxclientid=? AND dxclientype=? AND ifnull(dxgroupid,'') IN ('','0')";
	private static final String GROUP = "owner=? AND dxgroupid=?";
	private static FirPagDBClient client;
	private final ChatDBClient db;

	private FirPagDBClient(ChatDBClient db) {
		this.db = db;
	}

	public static synchronized FirPagDBClient get(Context context) {
		ChatDBClient db = ChatDBClient.get(context);
		// Rebuilt whenever ChatDBClient.get returns a different instance, so this client always
		// writes through the current database.
		if (client == null || client.db != db)
			client = new FirPagDBClient(db);
		return client;
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}

	private static String where(FirPagCount c) {
		return ChatFunction.isGroup(c.getdxgroupid()) ? GROUP : PRIVATE;
	}

	private static String[] args(FirPagCount c) {
		// A null owner falls back to the current user, and null ids become "" because Android
		// rejects null selection arguments.
		String owner = c.v[0] == null ? ChatDBClient.owner() : c.v[0];
		return ChatFunction.isGroup(c.getdxgroupid()) ? new String[] { owner, c.getdxgroupid() }
				: new String[] { owner, nn(c.getdxclientid()), nn(c.getdxclientype()) };
	}

	/** 删除会话：按 (dxclientid, dxclientype) 或按 dxgroupid */
	public synchronized void delete(FirPagCount count) {
		db.getWritableDatabase().delete("firpag", where(count), args(count));
	}

	/** 当前登录用户的全部会话，最近的在前 */
	public synchronized ArrayList<FirPagCount> select() {
		ArrayList<FirPagCount> list = new ArrayList<FirPagCount>();
		// Each column is read by name into its KEYS slot.
		Cursor c = db.getReadableDatabase().query("firpag", null, "owner=?", new String[] { ChatDBClient.owner() },
				null, null, "time DESC");
		try {
			while (c.moveToNext()) {
				FirPagCount f = new FirPagCount(null, null, null, null, null, null, null, null, null, null, null,
						null, null, null);
				for (int i = 0; i < FirPagCount.KEYS.length; i++)
					f.v[i] = c.getString(c.getColumnIndexOrThrow(FirPagCount.KEYS[i]));
				list.add(f);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 会话的未读数清零 */
	synchronized void clearcount(FirPagCount count) {
		ContentValues cv = new ContentValues();
		cv.put("count", "0");
		db.getWritableDatabase().update("firpag", cv, where(count), args(count));
	}

	/** 收到或发出消息后更新会话：对方、最后一条消息、时间，收到的未读数加一 */
	synchronized void save(String owner, ChatMessage m, boolean received) {
		String[] v = m.v;
		FirPagCount c;
		if (ChatFunction.isGroup(v[ChatMessage.GID])) {
			// In a group conversation, dxclientid, name and avatar are those of the last sender.
			c = new FirPagCount(owner, "", v[ChatMessage.PTYPE], v[ChatMessage.FROM], v[ChatMessage.NICK],
					v[ChatMessage.AVATAR], v[ChatMessage.STANZA], v[ChatMessage.CTYPE], v[ChatMessage.EXTEND],
					v[ChatMessage.TIME], v[ChatMessage.GID], v[ChatMessage.GNAME], v[ChatMessage.GAVATAR], "0");
		} else {
			// 店铺聊天：顾客发出的 dxextend 末位为 "0"，店铺一方发出的为 "1"；会话保存顾客一方的值
			String extend = nn(v[ChatMessage.EXTEND]), fromid = owner;
			// Example: a shop-side message with extend "s1" sets fromid to the recipient and
			// stores "s0", while a customer's "s0" sets fromid to the sender. A CTYPE of "0@" or
			// an empty extend keeps fromid as the owner.
			if (!"0@".equals(v[ChatMessage.CTYPE]) && extend.length() > 0) {
				fromid = extend.endsWith("0") ? v[ChatMessage.FROM] : v[ChatMessage.TO];
				extend = extend.substring(0, extend.length() - 1) + "0";
			}
			// The peer is the sender of a received message and the recipient of a sent one.
			c = new FirPagCount(owner, fromid, v[ChatMessage.PTYPE], received ? v[ChatMessage.FROM] : v[ChatMessage.TO],
					received ? v[ChatMessage.NICK] : v[ChatMessage.TONICK],
					received ? v[ChatMessage.AVATAR] : v[ChatMessage.TOAVATAR], v[ChatMessage.STANZA],
					v[ChatMessage.CTYPE], extend, v[ChatMessage.TIME], "", "", "", "0");
		}
		SQLiteDatabase w = db.getWritableDatabase();
		int count = 0;
		Cursor cur = w.query("firpag", new String[] { "count" }, where(c), args(c), null, null, null);
		try {
			if (cur.moveToNext())
				count = Integer.parseInt(nn(cur.getString(0)).isEmpty() ? "0" : cur.getString(0));
		} finally {
			cur.close();
		}
		// A received message adds one to the unread count; a sent one keeps it as it was.
		c.v[13] = String.valueOf(received ? count + 1 : count);
		ContentValues cv = new ContentValues();
		for (int i = 0; i < FirPagCount.KEYS.length; i++)
			cv.put(FirPagCount.KEYS[i], nn(c.v[i]));
		// It tries the update first and inserts only when no row matched, so each key keeps a
		// single row.
		if (w.update("firpag", cv, where(c), args(c)) == 0)
			w.insert("firpag", null, cv);
	}
}
