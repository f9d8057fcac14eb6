/*
 * Keeps analysis events in one SQLite table so they survive until uploaded. init opens the
 * database, using a separate file for the foreign setting. save appends a row, read returns the
 * oldest rows as JSON, and delete removes every row up to an id. All four share one connection and
 * are synchronized on the singleton.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.analysis.AnalysisLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据存储，海外与国内各用一个库
 */
public class DataHandler {
	private static final String TAG = DataHandler.class.getSimpleName();
	private static final DataHandler mInstance = new DataHandler();
	private SQLiteDatabase db;

	public static DataHandler getInstance() {
		return mInstance;
	}

	public synchronized void init(Context context, boolean isForeign) {
		// Calling init again closes the earlier connection first, so switching between the foreign
		// and domestic files leaves one open.
		if (db != null) {
			db.close();
		}
		db = new SQLiteOpenHelper(context, isForeign ? "analysis_foreign.db" : "analysis.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT,"
						+ " event_label TEXT, description TEXT, stack TEXT, extra TEXT, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public synchronized void save(InternalInfo info) {
		// Events saved before init are not queued anywhere, so they are lost.
		if (db == null) {
			AnalysisLog.w(TAG, "save before init, record dropped");
			return;
		}
		db.execSQL("INSERT INTO event (event_id, event_label, description, stack, extra, time) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[]{info.getEventId(), info.getEventLabel(), info.getDescription(), info.getStack(),
						info.getExtra(), info.getTime()});
	}

	/**
	 * 最早的 limit 条记录，列名为键
	 */
	public synchronized JSONArray read(int limit) throws JSONException {
		JSONArray rows = new JSONArray();
		// Rows come back in id order, so the last one holds the highest id, which delete can use
		// as its bound. Every column, id and time included, is read as a string.
		try (Cursor c = db.rawQuery("SELECT * FROM event ORDER BY id LIMIT ?", new String[]{String.valueOf(limit)})) {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.getString(i));
				}
				rows.put(row);
			}
		}
		return rows;
	}

	/**
	 * Deleting by an id bound rather than by a list means rows saved after read, whose
	 * AUTOINCREMENT ids are above lastId, survive.
	 */
	public synchronized void delete(long lastId) {
		db.execSQL("DELETE FROM event WHERE id <= ?", new Object[]{lastId});
	}
}
