package com.solvavo.api.ui;

/**
 * A native widget view that the runtime rescales and names: its padding scaled by a percentage (re-applied after a
 * layout change), a touch flag, and its type name for logs (also called WidgetView). A view that sizes its content by
 * its flex parent's width gets that width from the flex layout once.
 */
public interface KonyWidget {

	/** Scales the view's padding to percent of the padding it was given. */
	void applyScale(int percent);

	/** Applies the last scale again. */
	void refreshScale();

	void setTouchEnabled(boolean enabled);

	boolean isTouchEnabled();

	String getWidgetType();

	default boolean hasParentWidth() {
		return false;
	}

	default void setParentWidth(int width) {
	}
}
