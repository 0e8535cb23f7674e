/*
 * Logs MediaRecorder error codes under the camera view's tag, then leaves recovery to the view
 * through handleRecordingFailure.
 */
package com.solvavo.api.ui;

import android.media.MediaRecorder;

import com.solvavo.android.KonyApplication;

final class RecorderErrorListener implements MediaRecorder.OnErrorListener
{
    private VideoCameraView iCamera;

    RecorderErrorListener(VideoCameraView camera)
    {
        iCamera = camera;
    }

    @Override
    public void onError(MediaRecorder recorder, int what, int extra)
    {
        KonyApplication.getLogger().log(0, VideoCameraView.TAG, "OnError is called what = " + what + " extra = " + extra);
        iCamera.handleRecordingFailure();
    }
}
