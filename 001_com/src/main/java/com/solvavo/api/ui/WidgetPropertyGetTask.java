/*
 * Runs the widget's property lookup and leaves the value in propertyGetResult, which should be
 * read after this task has run.
 */
package com.solvavo.api.ui;

final class WidgetPropertyGetTask implements Runnable {
	private KonyCustomWidget widget;
	private Object propertyKey;
	
	WidgetPropertyGetTask(KonyCustomWidget widget, Object propertyKey) {
		this.widget = widget;
		this.propertyKey = propertyKey;
	}

	@Override
	public final void run() {
		widget.propertyGetResult = widget.onPropertyGet(widget.widgetModel, propertyKey);
	}
}
