package com.solvavo.api.ui;

/** Told when the user lifts a finger from a tab, with the tab's index. */
public interface TabTouchHandler {

	void onTabTouched(int index);
}
