/*
 * Forwards each scroll to the dock list so its sticky header follows the first visible row;
 * scroll-state changes are ignored.
 */
package com.solvavo.api.ui;

import android.widget.AbsListView;

final class ScrollDispatcher implements AbsListView.OnScrollListener {
    
	private KonySegUIDockListView owner;

	ScrollDispatcher(KonySegUIDockListView dock) {
		owner = dock;
	}
    
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The offset is subtracted first, e.g. first visible 3 with offset 1 passes 2.
		owner.updateStickyHeader(firstVisibleItem - owner.headerOffset);
	}
}
