/*
 * One SQLite table maps each URL to a reply body and an expiry time in milliseconds. saveBinCache
 * writes a row, and getBinCache reads it back, skipping an expired row unless asked not to. All
 * callers share one helper through getinstance.
 */
package com.framework.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The reply cache: a reply's body kept by its URL until its time runs out. */
public class DBService extends SQLiteOpenHelper {
	private static DBService instance;

	private DBService(Context context) {
		// The application context keeps the shared helper from holding on to a screen.
		super(context.getApplicationContext(), "cache.db", null, 1);
	}

	/**
	 * Synchronized so that two threads cannot each make a helper.
	 */
	public static synchronized DBService getinstance(Context context) {
		if (instance == null) {
			instance = new DBService(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bin_cache (url TEXT PRIMARY KEY, content TEXT, expires INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The kept body of url; null when there is none or, unless evenExpired, its time ran out. */
	public String getBinCache(Context context, String url, boolean evenExpired) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT content, expires FROM bin_cache WHERE url = ?", new String[] { url });
		try {
			// A row counts while its expiry lies ahead of now; with evenExpired it is returned
			// regardless.
			if (c.moveToFirst() && (evenExpired || c.getLong(1) > System.currentTimeMillis())) {
				return c.getString(0);
			}
			return null;
		} finally {
			c.close();
		}
	}

	/** Keeps the body of url for lifeMillis milliseconds. */
	public void saveBinCache(String type, String url, String content, double lifeMillis) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("content", content);
		// Example: a lifeMillis of 60000 keeps the body for one minute; any fraction of a
		// millisecond is dropped.
		values.put("expires", System.currentTimeMillis() + (long) lifeMillis);
		// The URL is the primary key, so saving it again replaces the earlier row, expiry
		// included.
		getWritableDatabase().insertWithOnConflict("bin_cache", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
