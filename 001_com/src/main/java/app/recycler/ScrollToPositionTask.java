/*
 * Deferred scroll that brings one adapter position to the top, offset by the recycler's divider
 * height, when the widget is in the restore state.
 */
package app.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToPositionTask implements Runnable {
	private ScrollEvent owner;
	private int position;

	ScrollToPositionTask(ScrollEvent owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	public final void run() {
		// Requires the owner's layout manager to be a LinearLayoutManager, or the cast throws
		// ClassCastException.
		if (this.owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) { 
			((LinearLayoutManager)this.owner.mLayoutManager).scrollToPositionWithOffset(this.position, this.owner.recyclerView.getDividerHeight());
		}
	}
}
