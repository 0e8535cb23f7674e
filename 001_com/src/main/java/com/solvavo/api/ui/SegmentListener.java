package com.solvavo.api.ui;

/** Told of a tapped row of a SegmentUI: its index across the sections, and whether it is now selected. */
public interface SegmentListener {

	/**
	 * index counts rows across all sections, not within one.
	 */
	void onItemSelected(int index, boolean selected);
}
