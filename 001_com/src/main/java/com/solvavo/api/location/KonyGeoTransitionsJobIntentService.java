/*
 * Maps the geofence enter and exit transition codes to the names JS receives; any other code, such
 * as a dwell transition, yields null.
 */
package com.solvavo.api.location;

import com.google.android.gms.location.Geofence;

/** Names the geofence transitions for JS. */
public final class KonyGeoTransitionsJobIntentService {

    private KonyGeoTransitionsJobIntentService() {
    }

    public static String getTransitionName(int transitionType) {
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "EXIT";
            default:
                return null;
        }
    }
}
