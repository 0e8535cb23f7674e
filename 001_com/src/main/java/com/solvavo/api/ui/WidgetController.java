package com.solvavo.api.ui;

import android.view.View;

import app.recycler.ScrollEvent;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Map;

/**
 * A paged widget: each page is its page template filled with a data table; JS sets pages, page data and the
 * selected page from its thread, which reach the {@link PageContainer} on the UI thread.
 */
public class WidgetController extends LuaWidget {

	/** The template of a page. */
	WidgetBase pageSource;
	PageContainer pageContainer;

	public WidgetController(LuaTable properties, WidgetBase pageSource) {
		super(properties, null);
		this.pageSource = pageSource;
	}

	@Override
	public View getWidget() {
		if (pageContainer == null) {
			pageContainer = new PageContainer(KonyMain.getActivityContext());
			widgetState = KONY_WIDGET_RESTORE;
		}
		return pageContainer;
	}

	@Override
	public String getID() {
		return String.valueOf(getTable(ATTR_WIDGET_ID));
	}

	@Override
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	/** The page at the index gets the data (a new page after the last one). */
	public void setPage(int index, LuaTable data) {
		KonyMain.runOnMainThread(new PageUpdateTask(this, data, index));
	}

	/** The data is applied to the page that is at the index. */
	public void setPageData(int index, LuaTable data) {
		KonyMain.runOnMainThread(new WidgetTableUpdateTask(this, data, index));
	}

	public void setSelectedIndex(int index) {
		KonyMain.runOnMainThread(new WidgetIndexTask(this, index));
	}

	public void refreshPages() {
		KonyMain.runOnMainThread(new WidgetRefreshTask(this));
	}

	/** A page's widget made from the template, with the data's properties. */
	static void fillPageInfo(WidgetController controller, LuaTable data, PageContainer.PageInfo page) {
		page.widget = page.source.resolveWidget(controller);
		applyTable(page.widget, data);
	}

	static void applyTableAt(WidgetController controller, LuaTable data, int index) {
		applyTable(controller.pageContainer.pages.get(index).widget, data);
	}

	private static void applyTable(LuaWidget widget, LuaTable data) {
		for (Map.Entry<Object, Object> entry : data.map.entrySet()) {
			Object child = ScrollEvent.find(widget, entry.getKey());
			if (child instanceof LuaWidget && entry.getValue() != null) {
				((LuaWidget) child).setTable(((LuaWidget) child).getWidgetDefaultProperty(), entry.getValue());
			} else {
				widget.setTable(entry.getKey(), entry.getValue());
			}
		}
	}
}
