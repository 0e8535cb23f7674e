package com.solvavo.api.ui;

/** A widget's view that sizes its content by its flex parent's width, which the flex layout hands it once. */
public interface KonyWidget {

	boolean hasParentWidth();

	void setParentWidth(int width);
}
