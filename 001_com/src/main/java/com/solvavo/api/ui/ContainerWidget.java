package com.solvavo.api.ui;

/** A widget view held in its own container layout, named by its widget type. */
public interface ContainerWidget {

	String getWidgetType();
}
