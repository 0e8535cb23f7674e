package com.solvavo.api.ui;

/** Told that the selection of an image strip reached its first (atStart) or its last item. */
public interface ScrollListener {

	/**
	 * atStart true means the first item, false the last.
	 */
	void onWrap(boolean atStart);
}
