/*
 * Reads the table of stored fence records under "geoFenceRequestIds", rebuilds a Geofence from
 * each record's id, latitude, longitude and radius, and hands the whole list to the
 * GeofenceManager in one addGeofences call.
 */
package com.solvavo.api.location;

import com.google.android.gms.location.Geofence;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Hashtable;

import runtime.PersistentStore;

/** Registers again the geofences kept in the persistent store, which Play services drops on a restart. */
final class RecreateFencesTask implements Runnable {

    private GeofenceManager geofenceManager;

    RecreateFencesTask(GeofenceManager m_geofenceManager) {
        this.geofenceManager = m_geofenceManager;
    }

    @Override
    public final void run() {
        Object stored = new PersistentStore(KonyMain.getAppContext()).read("geoFenceRequestIds");
        // If nothing is stored, or the stored value is not a Hashtable, there is nothing to
        // register.
        if (!(stored instanceof Hashtable)) {
            return;
        }
        ArrayList<Geofence> geofenceList = new ArrayList<>();
        for (Object value : ((Hashtable) stored).values()) {
            GeofenceInfo info = (GeofenceInfo) value;
            geofenceList.add(GeofenceManager.buildGeofence(info.id, info.lat, info.lon, info.radius));
        }
        // An empty table skips the call, so no empty request is made.
        if (geofenceList.size() > 0) {
            this.geofenceManager.addGeofences(geofenceList);
        }
    }
}
