package com.solvavo.api.ui;

/** Told of a tapped row of a KonySegUIDockListView: its position in the list, and that it is selected. */
public interface DockListener {

	void onItemSelected(int position, boolean selected);
}
