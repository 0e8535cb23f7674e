/*
 * Deferred scroll that puts the first entry of a section/row array at the top of the list, shifted
 * by a pixel offset, when the widget is in the restore state.
 */
package app.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToIndexTask implements Runnable {

	private ScrollEvent owner;
	/**
	 * Only element 0 is read as the adapter position, so the array must hold at least one value.
	 */
	private int[] positions;
	private int offset;

	ScrollToIndexTask(ScrollEvent owner, int[] section, int offset) {
		this.owner = owner;
		this.positions = section;
		this.offset = offset;
	}
	
	public final void run() {
		// The cast assumes the owner's layout manager is a LinearLayoutManager; any other type
		// throws ClassCastException.
		if (this.owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) { 
			((LinearLayoutManager)this.owner.mLayoutManager).scrollToPositionWithOffset(this.positions[0], this.offset);
		}
	}
}
