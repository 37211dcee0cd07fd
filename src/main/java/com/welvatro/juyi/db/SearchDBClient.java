/*
 * Stores community search keywords in their own SQLite database, one row per insert, and lists
 * them newest first by autoincrement id. A single instance bound to the application context serves
 * all callers, and its methods are synchronized on it.
 */
package com.welvatro.juyi.db;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 社区搜索历史
 */
public class SearchDBClient extends SQLiteOpenHelper {
	private static final String TABLE = "search_history";
	private static SearchDBClient client;

	private SearchDBClient(Context context) {
		// At version 1, and onUpgrade does nothing, so a version bump keeps the old table as it
		// is.
		super(context, "search.db", null, 1);
	}

	public static synchronized SearchDBClient get(Context context) {
		if (client == null)
			client = new SearchDBClient(context.getApplicationContext());
		return client;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, keyword text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存关键词 */
	public synchronized void insert(String keyword) {
		// A repeated keyword is stored again as a new row.
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** @return 关键词，最新的在前 */
	public synchronized ArrayList<String> select() {
		ArrayList<String> keywords = new ArrayList<String>();
		// Ordered by id descending, so the most recently inserted keyword comes first.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "keyword" }, null, null, null, null,
				"id desc");
		while (cursor.moveToNext())
			keywords.add(cursor.getString(0));
		cursor.close();
		return keywords;
	}

	public synchronized void clear() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
