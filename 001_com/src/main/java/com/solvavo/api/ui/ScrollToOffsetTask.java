package com.solvavo.api.ui;

/**
 * Runnable task used to scroll a target scroll view the specified offset.
 */
final class ScrollToOffsetTask implements Runnable {
	private ScrollableBox scrollBox;
	private ChildWrapperView target;
	private int offset;

    ScrollToOffsetTask(ScrollableBox scrollBox, ChildWrapperView target, int offset) {
    	this.scrollBox = scrollBox;
        this.target = target;
        this.offset = offset;
    }

    @Override
    public final void run() {
        if (target != null) {
            scrollBox.invalidate();
            scrollBox.scrollToOffsetNow(target, offset);
        }
    }
}
