package com.solvavo.api.ui;

import android.view.View;

/**
 * Runnable task used to scroll a target scroll view to the specified view.
 */
final class ScrollToViewTask implements Runnable {
	private ScrollableBox scrollBox;
	private ChildWrapperView target;
	private View targetView;

    ScrollToViewTask(ScrollableBox scrollBox, ChildWrapperView target, View targetView) {
    	this.scrollBox = scrollBox;
        this.target = target;
        this.targetView = targetView;
    }

    @Override
    public final void run() {
        if (target != null) {
            scrollBox.invalidate();
            scrollBox.scrollToViewNow(target, targetView);
        }
    }
}
