/*
 * Reports the outcome of one geofence add request through the manager's callback: code 102 with
 * the Play services status text on failure, or code 103 on success.
 */
package com.solvavo.api.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class GeofenceCreateListener implements OnCompleteListener<Void> {

    private GeofenceManager geofenceManager;

    GeofenceCreateListener(GeofenceManager m_geofenceManager){
        this.geofenceManager = m_geofenceManager;

    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            String errorMessage = "unknown_geofence_error";
            // A failure without an ApiException keeps the generic error text.
            if (task.getException() instanceof ApiException) {
                errorMessage = GeofenceStatusCodes
                        .getStatusCodeString(((ApiException) task.getException()).getStatusCode());
            }
            geofenceManager.notifyCallback("", 0.0, 0.0, "ERROR", "102",
                    errorMessage);
        } else {
            // The success report has a null id because one request covers the whole list passed to
            // addGeofences.
            geofenceManager.notifyCallback(null, 0.0, 0.0,
                    "SUCCESS", "103", "createGeofences() is successful");
        }
    }
}
