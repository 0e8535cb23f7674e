package com.solvavo.api.ui;

// Helper class to refresh the controller's page container.
final class WidgetRefreshTask implements Runnable {
	
	private WidgetController controller;

	WidgetRefreshTask(final WidgetController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.pageContainer.refresh();
	}
}
