package com.wellato.cms.client;

import com.wellato.sdk.client.DatabaseHandler;
import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;
import java.util.Vector;

/** The CMS metrics' access to the events table of the metrics database. */
class SQLiteUtil {

	/** The number of events stored in the table; 0 when the database can't be read. */
	static long getRecordInCMSTable(String table) {
		try {
			return DatabaseHandler.count(KonyCMSClient.getContext(), table);
		} catch (RuntimeException e) {
			KonyLogger.getSharedInstance().logError("Events not counted: " + e.getMessage());
			return 0;
		}
	}

	static void executeInsert(String table, Vector<Hashtable> events) throws KonyException {
		try {
			DatabaseHandler.insert(KonyCMSClient.getContext(), table, events);
		} catch (RuntimeException e) {
			throw new KonyException(KonyException.ERROR_MESSAGE_CMS_DB_INITIALIZATION, e);
		}
	}

	static int getCountOfEventsWithRequestID() throws KonyException {
		try {
			return DatabaseHandler.countWithRequestID(KonyCMSClient.getContext());
		} catch (RuntimeException e) {
			throw new KonyException(KonyException.ERROR_MESSAGE_UNABLE_TO_FETCH_EVENTS_WITH_REQUESTID, e);
		}
	}
}
