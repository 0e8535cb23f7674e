/*
 * Runs on the main thread to write one tick's time text and accessibility label to the camera
 * view's timer label, passing the view's timerMode with the label.
 */
package com.solvavo.api.ui;

final class TimerDisplayUpdater implements Runnable
{

    private ElapsedTimeTask task;
    private String timeText;
    private String labelText;

    TimerDisplayUpdater(ElapsedTimeTask task,String timeText,String label)
    {
        this.task = task;
        this.timeText = timeText;
        this.labelText = label;
    }

    @Override
    public void run()
    {
    	task.view.timerLabel.setText(timeText);
        task.view.timerLabel.setAccessibilityLabel(labelText, task.view.timerMode);
    }
}
