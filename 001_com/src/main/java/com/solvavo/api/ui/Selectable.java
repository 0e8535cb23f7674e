package com.solvavo.api.ui;

import android.view.View;

/**
 * A widget view whose items are images that the user selects (grid, list, cover flow, image strip; see
 * {@link ViewFactory}).
 */
public interface Selectable {

	String getWidgetType();

	/** Adds an item: its image (a name or a URL) and its value. */
	void addItem(String item, String value);

	/**
	 * Like addItem, but the item goes in at index rather than at the end.
	 */
	void insertItem(String item, int index, String value);

	void removeAt(int index);

	void removeAll();

	void selectItem(int index);

	void setOnItemClickListener(View.OnClickListener listener);

	void setStateListener(StateListener listener);

	/** The view to add to the form. */
	View getContainer();

	void setMargins(int[] margins);

	void setWeight(float weight);

	void setHeight(int height);

	void setWidth(int width);

	/** An item's size in dp. */
	void setItemHeight(int height);

	/**
	 * In dp, like setItemHeight.
	 */
	void setItemWidth(int width);

	void setSpacing(int spacing);

	void setFocus();

	void refresh();

	void cleanup();
}
