/*
 * Carries a data object and a user object to the widget's applyProperty, so the call happens on
 * whichever thread runs this task.
 */
package com.solvavo.api.ui;

final class WidgetInvokeTask implements Runnable {
	private KonyCustomWidget widget;
	private Object dataObject;
	private Object userObject;
	
	WidgetInvokeTask(KonyCustomWidget widget, Object dataObject, Object userObject) {
		this.widget = widget;
		this.dataObject = dataObject;
		this.userObject = userObject;
	}

	@Override
	public final void run() {
		widget.applyProperty(dataObject, userObject);
	}
}
