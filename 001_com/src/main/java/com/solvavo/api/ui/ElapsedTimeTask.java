/*
 * Counts elapsed recording time, adding one second per run and wrapping seconds and minutes at 60
 * and hours at 24. Each run builds an HH:MM:SS string and a spoken-style label. It then hands both
 * to TimerDisplayUpdater on the main thread, which writes them to the camera view's timer label.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

import java.util.TimerTask;

final class ElapsedTimeTask extends TimerTask
{
    private int hours;
    private int minutes;
    private int seconds;

    final VideoCameraView view;
    
    ElapsedTimeTask(VideoCameraView instance)
    {
        view = instance;
        hours = 0;
        minutes = 0;
        seconds = 0;
    }

    @Override
    public void run()
    {
        // Each run adds one second, so 00:59:59 rolls over to 01:00:00.
        seconds++;
        if (seconds == 60)
        {
            seconds = 0;
            minutes++;
            if (minutes == 60)
            {
                minutes = 0;
                hours++;
                if (hours == 24)
                {
                    hours = 0;
                }
            }
        }
        String displayTime = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        String a11yText;
        StringBuilder sb = new StringBuilder();
        // Zero hours and minutes are left out of the label, so 00:01:05 gives "1minutes5seconds";
        // seconds are always included.
        if (hours > 0) 
        {
            sb.append(hours + "hours");
        }
        if (minutes > 0) 
        {
            sb.append(minutes + "minutes");
        }
        sb.append(seconds + "seconds");
        if(view.timerTemplate != null) {
            a11yText = VideoCameraView.buildAccessibilityText(view.timerTemplate, sb.toString());
        } else {
            a11yText = sb.toString();
        }
        KonyMain.runOnMainThread(new TimerDisplayUpdater(this, displayTime, a11yText));
    }
}
