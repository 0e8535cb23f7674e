/*
 * Routes a view tap to the camera view's capture.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ClickHandler implements android.view.View.OnClickListener {

    private CameraViewBase owner;

    ClickHandler(CameraViewBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Taps that arrive while a capture is running are ignored.
        if (!owner.capturing) {
            owner.capture();
        }
    }

}
