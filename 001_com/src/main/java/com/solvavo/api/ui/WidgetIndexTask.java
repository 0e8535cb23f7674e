package com.solvavo.api.ui;

// Selects the given index on the controller's page container.
final class WidgetIndexTask implements Runnable {
	
	private WidgetController controller;
	private int index;

	WidgetIndexTask(final WidgetController controller, final int index) {
		super();
		this.controller = controller;
		this.index = index;
	}

	@Override
	public final void run() {
		controller.pageContainer.selectIndex(index);
    }
}
