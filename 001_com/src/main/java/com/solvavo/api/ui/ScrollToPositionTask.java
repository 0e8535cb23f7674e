/*
 * Posted by the container to move its scroll view to a stored position, skipped when no activity
 * context is available.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class ScrollToPositionTask implements Runnable {
    private ScrollContainerLayout container;
    private int scrollX;
    private int scrollY;

    ScrollToPositionTask(ScrollContainerLayout _container, int _scrollX, int _scrollY) {
        this.container = _container;
        this.scrollX = _scrollX;
        this.scrollY = _scrollY;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (KonyMain.getActivityContext() != null) {
            // The stored x and y are absolute scroll offsets, not deltas.
            this.container.scrollView.scrollTo(this.scrollX, this.scrollY);
        }
    }
}
