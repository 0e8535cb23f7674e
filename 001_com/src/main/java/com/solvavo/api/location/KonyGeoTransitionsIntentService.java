/*
 * Turns geofence transition intents into script-level events. Each intent is parsed into a
 * GeofencingEvent. If GeofenceState holds a callback, every triggering geofence is passed to
 * raiseGeofenceEvent along with the event's location and transition name. Otherwise the event is
 * parked in GeofenceState as pending, unless KonyMain.appState equals 1. getTransitionType maps
 * the platform transition constants to the strings sent with each event.
 */
package com.solvavo.api.location;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyMain;

import java.util.List;

public class KonyGeoTransitionsIntentService extends IntentService {

	private static final String LOG_TAG = "KonyGeoTransitionsIntentService";

	public KonyGeoTransitionsIntentService() {
		// IntentService uses this name for its worker thread, and onHandleIntent runs there one
		// intent at a time.
		super(LOG_TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

		// A failed event returns before any geofence or location is read, so neither the callback
		// nor the pending slot ever sees it.
		if (geofencingEvent.hasError()) {
			Log.e(LOG_TAG, "geofencingEvent_Error");
			return;
		}

		if (GeofenceState.getInstance().geofenceCallback != null) {

			List<Geofence> tempList = geofencingEvent
					.getTriggeringGeofences();

			// Each triggering geofence raises its own event, and all of them share the same
			// triggering location and transition string; the last two arguments are always null
			// here.
			for (Geofence geofence : tempList) {
				GeofenceState.getInstance().raiseGeofenceEvent(geofence.getRequestId(),
						geofencingEvent.getTriggeringLocation().getLatitude(),
						geofencingEvent.getTriggeringLocation().getLongitude(),
						getTransitionType(geofencingEvent.getGeofenceTransition()), null, null);
			}
		} else if (KonyMain.appState != 1) {
			// keep the event until a callback is registered
			GeofenceState.getInstance().hasPendingEvent = true;
			// Only one pending event is held, so a later event overwrites an earlier one that was
			// not yet consumed; when appState is 1 and no callback exists, the event is dropped.
			GeofenceState.getInstance().pendingEvent = geofencingEvent;
		}
	}

	public static String getTransitionType(int transitionType) {
		String tempTransitionType = null;

		// Only ENTER and EXIT are mapped; any other constant, such as DWELL, yields null, and that
		// null is passed on to raiseGeofenceEvent.
		switch (transitionType) {
		case Geofence.GEOFENCE_TRANSITION_ENTER:
			tempTransitionType = "ENTER";
			break;
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			tempTransitionType = "EXIT";
			break;
		}

		return tempTransitionType;
	}

}
