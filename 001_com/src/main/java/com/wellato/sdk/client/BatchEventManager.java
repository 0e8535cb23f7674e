package com.wellato.sdk.client;

import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

/**
 * The batches in which stored events are sent: their size (1 until the app sets it, so that a flush sends what is
 * stored), and the request id of the batch in flight. A batch that failed keeps its request id in the database, so
 * that it is resent under the same id.
 */
public class BatchEventManager {

	public static int batchSize = 1;
	public static String requestID = null;

	public static int getBatchSize() {
		return batchSize;
	}

	/** The id of the batch being sent: the one that the stored events failed with, else a new one. */
	public static synchronized String getRequestID() {
		if (requestID == null) {
			requestID = DatabaseHandler.storedRequestID(KonyClient.getContext());
			if (requestID == null) {
				requestID = UUID.randomUUID().toString();
			}
		}
		return requestID;
	}

	public static boolean deleteBatchEventsFromDB(int size) {
		return DatabaseHandler.deleteOldest(KonyClient.getContext(), size);
	}

	public static boolean updateBatchWithRequestID(int size) {
		return DatabaseHandler.markOldest(KonyClient.getContext(), size, getRequestID());
	}

	public static Vector<Hashtable> getAllEventsFromDB() {
		return DatabaseHandler.events(KonyClient.getContext(), 0);
	}

	static int getCountOfEventsWithRequestID() throws KonyException {
		try {
			return DatabaseHandler.countWithRequestID(KonyClient.getContext());
		} catch (RuntimeException e) {
			throw new KonyException(KonyException.ERROR_MESSAGE_UNABLE_TO_FETCH_EVENTS_WITH_REQUESTID, e);
		}
	}
}
