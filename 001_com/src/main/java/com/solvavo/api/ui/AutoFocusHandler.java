/*
 * Receives the camera's auto-focus result, logs whether focus succeeded, and then hands control
 * back to the owning camera view.
 */
package com.solvavo.api.ui;

import android.hardware.Camera;

import com.solvavo.android.KonyApplication;

final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private CameraViewBase owner;

    AutoFocusHandler(CameraViewBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        KonyApplication.getLogger().log(0, "KonyCamera", "onAutoFocus: Success = "+success);
        // The owner is notified whether or not focus succeeded.
        owner.onAutoFocusDone();
    }
}
