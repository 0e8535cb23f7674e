package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

/** Answers a position request at once with the last known location when it is no older than the request's maximumAge. */
final class LastLocationListener implements OnSuccessListener<Location> {

    private GooglePlayLocationManager.PositionRequest request;

    LastLocationListener(GooglePlayLocationManager.PositionRequest m_request) {
        this.request = m_request;
    }

    @Override
    public final void onSuccess(Location location) {
        if (location == null || this.request.stopped || this.request.successCallback == null
                || System.currentTimeMillis() - location.getTime() > this.request.maximumAge) {
            return;
        }
        if (!this.request.skipCallbacks) {
            PagerView.notifyLocation(this.request.successCallback, location);
        }
        if (this.request.singleShot) {
            this.request.unregister();
            GooglePlayLocationManager.singleRequest = null;
        }
    }
}
