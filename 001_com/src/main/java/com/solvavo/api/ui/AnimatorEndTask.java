/*
 * Runnable posted by AnimatorCallbackListener at animation end; it refreshes the widget's layout
 * only if the widget is still in the restore state when it runs.
 */
package com.solvavo.api.ui;

final class AnimatorEndTask implements Runnable{
	private AnimatorCallbackListener owner;
	
	AnimatorEndTask(AnimatorCallbackListener owner) {
		this.owner = owner;
	}
	
	public final void run() {

		if (owner.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			owner.widget.refreshLayout();
		}
	}
}
