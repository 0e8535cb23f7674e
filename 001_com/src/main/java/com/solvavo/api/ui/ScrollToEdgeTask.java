package com.solvavo.api.ui;

/**
 * Runnable task used to scroll a target scroll view to the specified edge.
 */
final class ScrollToEdgeTask implements Runnable {
	private ScrollableBox scrollBox;
	private ChildWrapperView target;
	private int offset;

    ScrollToEdgeTask(ScrollableBox scrollBox, ChildWrapperView target, int offset) {
    	this.scrollBox = scrollBox;
        this.target = target;
        this.offset = offset;
    }

    @Override
    public final void run() {
        scrollBox.invalidate();
        scrollBox.scrollToEdgeNow(target, offset);
    }
}
