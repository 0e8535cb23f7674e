/*
 * Handles the result of the location settings check that PositionRequest.register2 starts. If
 * settings are fine or the failure is not resolvable, it starts the request's timeout timer. If
 * user resolution is required, it reports an error, stops the request and removes it from the
 * manager's static state.
 */
package com.solvavo.api.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;

final class SettingsCheckListener implements OnCompleteListener<LocationSettingsResponse> {

    private GooglePlayLocationManager.PositionRequest request;

    SettingsCheckListener(GooglePlayLocationManager.PositionRequest m_request){
        this.request = m_request;
    }

    @Override
    public final void onComplete(Task<LocationSettingsResponse> task) {
        try {
            // Rethrows a failed check as ApiException, which carries the status code.
            task.getResult(ApiException.class);
            KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Status code :" + LocationSettingsStatusCodes.SUCCESS);
            this.request.startTimer2();
        } catch (ApiException exception) {
            KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Status code :" + exception.getStatusCode());
            if (exception.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                if (!this.request.skipCallbacks && this.request.errorCallback != null)
                    GooglePlayLocationManager
                            .notifyError(this.request.errorCallback,
                                    PagerView.resolutionCode, PagerView.resolutionMessage);
                this.request.unregister();
                if (this.request.singleShot) {
                    GooglePlayLocationManager.singleRequest = null;
                } else {
                    // The long watchId is boxed to a Long, so it matches the key that
                    // watchPosition2 stored.
                    GooglePlayLocationManager.watchRequests.remove(this.request.watchId);
                }
            } else {
                // Other failures still start the timer, so a request that gets no fix can end in a
                // timeout error.
                this.request.startTimer2();
            }
        }
    }
}
