/*
 * Runnable that asks the widget's view for a new layout pass, but only if the widget is in the
 * restore state at run time.
 */
package com.solvavo.api.ui;

final class LayoutRequestTask implements Runnable{
	private LuaWidget widget;
	
	LayoutRequestTask(LuaWidget widget) {
		this.widget = widget;
	}
	
	public final void run() {

		if (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			widget.getWidget().requestLayout();
		}
	}
}
