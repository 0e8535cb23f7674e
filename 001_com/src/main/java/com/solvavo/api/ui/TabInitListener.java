package com.solvavo.api.ui;

/** Told when a tab's content is first built, with the tab's index. */
public interface TabInitListener {

	void initialize(int index);
}
