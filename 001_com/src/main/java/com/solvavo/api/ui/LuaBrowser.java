/*
 * Holds, as string constants, the property keys of the Browser widget; the abstract class adds no
 * behaviour to LuaWidget.
 */
package com.solvavo.api.ui;

/** The Browser widget; here its property names. */
public abstract class LuaBrowser extends LuaWidget {

	public static final String ATTR_DETECT_TEL_NUMBER = "detectTelNumber";
	public static final String ATTR_ENABLE_CACHE = "enableCache";
	public static final String ATTR_ENABLE_ZOOM = "enableZoom";
	public static final String ATTR_HTML_STRING = "htmlString";
	public static final String ATTR_SCREEN_LEVEL_WIDGET = "screenLevelWidget";
}
