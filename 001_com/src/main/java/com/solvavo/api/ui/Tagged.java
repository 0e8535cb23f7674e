package com.solvavo.api.ui;

/** A view that names its widget type. */
public interface Tagged {

	String getWidgetType();
}
