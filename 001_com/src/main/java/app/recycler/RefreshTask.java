/*
 * Deferred task that calls the owner's refresh, but only when the widget state equals the restore
 * constant.
 */
package app.recycler;

import com.solvavo.api.ui.LuaWidget;

/**
 * Task with Refresh Operation
 */
final class RefreshTask implements Runnable {

	private ScrollEvent owner;

	RefreshTask(ScrollEvent owner) {
		this.owner = owner;
	}

	public final void run() {
		if (LuaWidget.KONY_WIDGET_RESTORE == this.owner.widgetState) {
			this.owner.refresh();
		}
	}

}
