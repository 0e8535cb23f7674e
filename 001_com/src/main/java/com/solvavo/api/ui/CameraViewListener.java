package com.solvavo.api.ui;

/** A widget's native view that names its widget type, for logs and the form's checks (also called ContainerWidget). */
public interface CameraViewListener {

	String getWidgetType();
}
