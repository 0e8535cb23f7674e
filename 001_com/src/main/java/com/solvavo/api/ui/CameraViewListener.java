package com.solvavo.api.ui;

/** A native view that a widget hosts, named by its class for logs and automation. */
public interface CameraViewListener {

	String getWidgetClassName();
}
