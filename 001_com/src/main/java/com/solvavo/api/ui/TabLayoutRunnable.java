/*
 * A Runnable that asks the given tab widget for a new layout pass when run.
 */
package com.solvavo.api.ui;

final class TabLayoutRunnable implements Runnable
{
	private KonyTabWidget tabWidget;
	TabLayoutRunnable(KonyTabWidget tabWidget) {
		this.tabWidget = tabWidget;
	}
	@Override
	public final void run() {
		tabWidget.requestLayout();
	}

}
