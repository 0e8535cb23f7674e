/*
 * Holds a controller, table and index until run passes all three to WidgetController.applyTableAt;
 * constructing the task applies nothing by itself.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

// Applies the table to the controller at the given index.
final class WidgetTableUpdateTask implements Runnable {
	
	private WidgetController controller;
	private LuaTable table;
	private int index;

	WidgetTableUpdateTask(final WidgetController controller, final LuaTable table, final int index) {
		super();
		this.controller = controller;
		this.table = table;
		this.index = index;
	}

	@Override
	public final void run() {
		WidgetController.applyTableAt(controller, table, index);
    }
}
