/*
 * Deferred task that asks the owner's adapter to redraw one row, but only while the widget is in
 * the restore state.
 */
package app.recycler;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;

final class NotifyItemChangedTask implements Runnable {
	private ScrollEvent owner;
	private int itemPosition;
	
	NotifyItemChangedTask(ScrollEvent owner, int position) {
		this.owner = owner;
		this.itemPosition = position;
	}

	@Override
	public final void run() {
		try {
			// In any other widget state the run does nothing, so a task posted before a state
			// change is harmless.
			if (this.owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
				this.owner.adapter.notifyItemChanged(this.itemPosition);
			}
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
		}
	}
}
