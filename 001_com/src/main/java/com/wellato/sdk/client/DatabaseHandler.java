package com.wellato.sdk.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metrics database ("CMS_DB"): table CMSEvents holds the events that wait to be sent, oldest first, each as its
 * JSON text with the request id of the batch that last tried to send it. Shared by the SDK's and the CMS client's
 * metrics.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	static final String TABLE = "CMSEvents";
	private static final String OLDEST = "id IN (SELECT id FROM " + TABLE + " ORDER BY id LIMIT ";

	private final Context context;

	public DatabaseHandler(Context context, String name) {
		super(context, name, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL, requestID TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static DatabaseHandler shared;

	/** The database, through one helper per app context so that its connection is shared between threads. */
	private static synchronized SQLiteDatabase open(Context context) {
		Context appContext = context.getApplicationContext();
		if (shared == null || shared.context != appContext) {
			if (shared != null) {
				shared.close();
			}
			shared = new DatabaseHandler(appContext, "CMS_DB");
		}
		return shared.getWritableDatabase();
	}

	/** Appends the events; returns the row id of the last one, or -1. */
	public static long insert(SQLiteDatabase db, String table, Vector<Hashtable> events) {
		long rowId = -1;
		db.beginTransaction();
		try {
			for (Hashtable event : events) {
				ContentValues values = new ContentValues();
				values.put("event", new JSONObject(event).toString());
				rowId = db.insertOrThrow(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rowId;
	}

	public static long insert(Context context, String table, Vector<Hashtable> events) {
		return insert(open(context), table, events);
	}

	public static long count(Context context, String table) {
		return DatabaseUtils.queryNumEntries(open(context), table);
	}

	public static int countWithRequestID(Context context) {
		return (int) DatabaseUtils.queryNumEntries(open(context), TABLE, "requestID IS NOT NULL");
	}

	/** The request id that the oldest events were last sent with, or null. */
	public static String storedRequestID(Context context) {
		try (Cursor cursor = open(context).query(TABLE, new String[]{"requestID"}, "requestID IS NOT NULL", null, null, null, "id", "1")) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	/** The stored events, oldest first; at most {@code limit} of them when it is above 0. */
	public static Vector<Hashtable> events(Context context, int limit) {
		Vector<Hashtable> events = new Vector<Hashtable>();
		try (Cursor cursor = open(context).query(TABLE, new String[]{"event"}, null, null, null, null, "id", limit > 0 ? String.valueOf(limit) : null)) {
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject(cursor.getString(0));
				Hashtable<String, Object> event = new Hashtable<String, Object>();
				for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					event.put(key, json.get(key));
				}
				events.add(event);
			}
		} catch (JSONException e) {
			KonyLogger.e("DatabaseHandler", "Stored event is no JSON: " + e.getMessage());
		}
		return events;
	}

	/** Deletes the oldest {@code n} events; true when any was deleted. */
	public static boolean deleteOldest(Context context, int n) {
		return open(context).delete(TABLE, OLDEST + n + ")", null) > 0;
	}

	/** Marks the oldest {@code n} events with the request id of the batch that failed to send them. */
	public static boolean markOldest(Context context, int n, String requestID) {
		ContentValues values = new ContentValues();
		values.put("requestID", requestID);
		return open(context).update(TABLE, values, OLDEST + n + ")", null) > 0;
	}
}
