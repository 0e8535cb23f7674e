/*
 * Posted by the container to scroll its scroll view down to the content's measured height, read
 * when the task runs. It is skipped without an activity context.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class ScrollToBottomTask implements Runnable {
    private ScrollContainerLayout container;

    ScrollToBottomTask(ScrollContainerLayout _container) {
        this.container = _container;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (KonyMain.getActivityContext() != null) {
            this.container.scrollView.scrollTo(0, this.container.getMeasuredHeight());
        }
    }
}
