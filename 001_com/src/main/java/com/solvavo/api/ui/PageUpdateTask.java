package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

// Builds the page info from the table and hands it to the page container at the given index.
final class PageUpdateTask implements Runnable {
	
	private WidgetController controller;
	private LuaTable table;
	private int index;

	PageUpdateTask(final WidgetController controller, final LuaTable table, final int index) {
		super();
		this.controller = controller;
		this.table = table;
		this.index = index;
	}

	@Override
    public final void run() {
        final PageContainer.PageInfo pageInfo = controller.pageContainer.new PageInfo(controller.pageSource);
        WidgetController.fillPageInfo(controller, table, pageInfo);
        controller.pageContainer.updatePage(index, pageInfo);
    }
}
