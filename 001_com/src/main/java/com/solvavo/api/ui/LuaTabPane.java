/*
 * Keys of a tab pane's own properties in its widget table.
 */
package com.solvavo.api.ui;

/** The TabPane widget; here its property names. */
public abstract class LuaTabPane extends LuaWidget {

	public static final String ATTR_ACTIVE_SKIN = "activeSkin";
	public static final String ATTR_INACTIVE_SKIN = "inactiveSkin";
	/**
	 * Same text as the segment's screenLevelWidget key.
	 */
	public static final String ATTR_SCREEN_LEVEL_WIDGET = "screenLevelWidget";
	public static final String ATTR_TAB_HEADER_HEIGHT = "tabHeaderHeight";
	public static final String ATTR_VIEW_TYPE = "viewType";
}
