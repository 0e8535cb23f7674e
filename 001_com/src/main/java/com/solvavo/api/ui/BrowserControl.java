package com.solvavo.api.ui;

/** A widget view that reports its state to its model through a {@link StateListener}. */
public interface BrowserControl {

	void setStateListener(StateListener listener);

	String getWidgetType();
}
