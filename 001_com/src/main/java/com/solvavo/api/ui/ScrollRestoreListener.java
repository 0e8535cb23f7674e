/*
 * Chooses by pendingScrollType between scrolling to pendingScrollOffset, to an edge given by that
 * same offset field, or to pendingView; any other value scrolls nothing. Afterwards smoothScroll
 * is turned back on and the type is reset to 0.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Listener that replays a pending scroll request on the ScrollableBox after layout.
 */
final class ScrollRestoreListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private ScrollableBox scrollBox;
	private View view;

    ScrollRestoreListener(ScrollableBox scrollBox, View view) {
    	this.scrollBox = scrollBox;
    	this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
		if (scrollBox.pendingScrollType == ScrollableBox.PENDING_SCROLL_OFFSET) {
			scrollBox.scrollToOffset(scrollBox.pendingScrollOffset);
		} else if (scrollBox.pendingScrollType == ScrollableBox.PENDING_SCROLL_EDGE) {
			scrollBox.scrollToEdge(scrollBox.pendingScrollOffset);
		} else if (scrollBox.pendingScrollType == ScrollableBox.PENDING_SCROLL_TO_VIEW) {
			scrollBox.scrollToView(scrollBox.pendingView);
		}

		scrollBox.smoothScroll = true;
		scrollBox.pendingScrollType = 0;
				
		// Unregistering here makes each registration run at most once.
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
