package com.solvavo.api.ui;

import android.view.View;

/** Builds a tab's content view, and says whether that content scrolls by itself. */
public interface TabContentProvider {

	View createContent();

	boolean isScrollable();
}
