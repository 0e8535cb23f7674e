/*
 * Receives fused location results for one position request and forwards the latest fix to that
 * request's success callback. Results that arrive after the request is stopped, or when it has no
 * callback, are ignored. skipCallbacks suppresses delivery but still lets the request continue. A
 * single-shot request unregisters itself and clears GooglePlayLocationManager.singleRequest after
 * its first result. A repeating one restarts its timer through restartTimer2.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.solvavo.android.KonyApplication;

final class LocationUpdateCallback extends LocationCallback {

    private GooglePlayLocationManager.PositionRequest request;

    LocationUpdateCallback(GooglePlayLocationManager.PositionRequest m_request){
        this.request = m_request;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        Location lastLocation = locationResult.getLastLocation();
        KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "onLocationChanged() location=" + lastLocation);
        if (!this.request.stopped && this.request.successCallback != null) {
            if (!this.request.skipCallbacks) {
                GooglePlayLocationManager.notifyLocation(this.request.successCallback, lastLocation);
            }

            if (this.request.singleShot) {
                this.request.unregister();
                GooglePlayLocationManager.singleRequest = null;
            } else {
                this.request.restartTimer2();
            }
        }
    }

}
