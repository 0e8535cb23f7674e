package com.wellato.sdk.client;

import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;
import java.util.Vector;

/** The SDK metrics' access to the events table of the metrics database. */
class SQLiteUtil {

	/** The number of events stored in the table; 0 when the database can't be read. */
	static long getRecordInCMSTable(String dbName, String table) {
		try {
			return DatabaseHandler.count(KonyClient.getContext(), table);
		} catch (RuntimeException e) {
			KonyLogger.e("SQLiteUtil", "Events not counted: " + e.getMessage());
			return 0;
		}
	}

	static long executeInsert(SQLiteDatabase db, String table, Vector<Hashtable> events) {
		return DatabaseHandler.insert(db, table, events);
	}
}
