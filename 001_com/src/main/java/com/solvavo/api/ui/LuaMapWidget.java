/*
 * Keys of a map widget's own properties in its table; the properties every widget has are on
 * LuaWidget.
 */
package com.solvavo.api.ui;

/** The MapWidget widget; here its property names. */
public abstract class LuaMapWidget extends LuaWidget {

	public static final String ATTR_DEFAULT_PIN_IMAGE = "defaultPinImage";
	/**
	 * The map's height has a key of its own, apart from LuaWidget's height.
	 */
	public static final String ATTR_MAP_HEIGHT = "mapHeight";
	public static final String ATTR_MODE = "mode";
	public static final String ATTR_PROVIDER = "provider";
	public static final String ATTR_SHOW_CURRENT_LOCATION = "showCurrentLocation";
	public static final String ATTR_ZOOM_ENABLED = "zoomEnabled";
	public static final String ATTR_ZOOM_LEVEL = "zoomLevel";
}
