/*
 * Toggles recording on each click: it stops recording when the view's isRecording flag is set and
 * starts it otherwise, so that flag alone decides the action.
 */
package com.solvavo.api.ui;

import android.view.View;

final class RecordToggleListener implements View.OnClickListener
{
    private VideoCameraView iCamera;
    
    RecordToggleListener(VideoCameraView instance)
    {
        iCamera = instance;
    }

    @Override
    public void onClick(View view)
    {
        if (iCamera.isRecording)
        {
            iCamera.stopRecording();
        }
        else
        {
            iCamera.startRecording();
        }
    }
}
