/*
 * Handles the result of removing the stored geofences. On failure it reports error 102 through the
 * manager's callback. On success it empties the stored id table and saves it. When creation
 * arguments were passed along, it then hands them to the manager to create the new fences, which
 * completes the clear-then-create sequence.
 */
package com.solvavo.api.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;

import java.util.Hashtable;

import runtime.PersistentStore;

final class GeofenceClearListener implements OnCompleteListener {

    private GeofenceManager geofenceManager;
    /**
     * Fence definitions to create once removal succeeds; null means the call only clears.
     */
    private Object[] args;
    private Hashtable geofenceIds;
    private PersistentStore storage;

    GeofenceClearListener(GeofenceManager m_geofenceManager, Hashtable m_geofenceIds, PersistentStore m_storage
    , Object[] m_args){
        this.geofenceManager = m_geofenceManager;
        this.geofenceIds = m_geofenceIds;
        this.storage = m_storage;
        this.args = m_args;

    }

    @Override
    public final void onComplete(Task task) {
        if (!task.isSuccessful()) {
            KonyApplication.getLogger().log(0, GeofenceManager.TAG, "Error while removing geofence");
            String errorMessage = "unknown_geofence_error";
            // Only an ApiException carries a Play services status code; any other failure keeps
            // the generic message.
            if (task.getException() instanceof ApiException) {
                errorMessage = GeofenceStatusCodes
                        .getStatusCodeString(((ApiException) task.getException()).getStatusCode());
            }
            this.geofenceManager.notifyCallback("", 0.0, 0.0, "ERROR", "102",
                    "Error while removing geofence " + errorMessage);
        } else {
            // Emptying and saving the table read at removal time keeps the persisted ids in step
            // with the now-empty set of fences, so createGeofences will not report the new ids as
            // duplicates.
            this.geofenceIds.clear();
            this.storage.write("geoFenceRequestIds", this.geofenceIds);
            if (this.args != null) {
                this.geofenceManager.createGeofences(this.args);
            }
        }
    }
}
