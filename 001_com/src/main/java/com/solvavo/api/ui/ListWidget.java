package com.solvavo.api.ui;

import android.content.Context;

/** The list of a selectable widget ({@link ViewFactory#TYPE_BASIC}): the image tiles one below the other. */
public final class ListWidget extends GridWidget {

	private int listType = ViewFactory.TYPE_BASIC;

	public ListWidget(Context context) {
		super(context);
		setNumColumns(1);
	}

	/** TYPE_BASIC, or TYPE_LEGACY where the list stands in for a cover flow. */
	public void setListType(int type) {
		listType = type;
	}

	@Override
	public String getWidgetType() {
		return listType == ViewFactory.TYPE_LEGACY ? "KonyLegacyList" : "KonyListWidget";
	}
}
