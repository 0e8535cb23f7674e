/*
 * Handles MediaRecorder info events. Only the max-duration event acts: it cancels the elapsed-time
 * timer before stopping recording. Every event, including that one, is logged.
 */
package com.solvavo.api.ui;

import android.media.MediaRecorder;

import com.solvavo.android.KonyApplication;

final class RecorderInfoListener implements MediaRecorder.OnInfoListener
{

    private VideoCameraView iCamera;

    RecorderInfoListener(VideoCameraView camera)
    {
        iCamera = camera;
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra)
    {
    	if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
        {
    		iCamera.cancelTimer();
    		iCamera.stopRecording();
        }
        KonyApplication.getLogger().log(0, VideoCameraView.TAG, "onInfo is called what = " + what + " extra = " + extra);
    }
}
