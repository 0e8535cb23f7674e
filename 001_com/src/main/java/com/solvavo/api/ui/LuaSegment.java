/*
 * Keys of a segment's own properties in its table; widgets in its rows are template copies, which
 * LuaWidget marks by cloneId and links to the row through dataChangeDispatcher.
 */
package com.solvavo.api.ui;

/** The Segment widget; here its property names. */
public abstract class LuaSegment extends LuaWidget {

	public static final String ATTR_GROUP_CELLS = "groupCells";
	public static final String ATTR_NEEDS_PAGE_INDICATOR = "needsPageIndicator";
	public static final String ATTR_PAGE_OFF_DOT_IMAGE = "pageOffDotImage";
	public static final String ATTR_PAGE_ON_DOT_IMAGE = "pageOnDotImage";
	public static final String ATTR_ROW_FOCUS_SKIN = "rowFocusSkin";
	public static final String ATTR_ROW_SKIN = "rowSkin";
	/**
	 * Same text as TabPane's ATTR_SCREEN_LEVEL_WIDGET.
	 */
	public static final String ATTR_SCREEN_LEVEL_WIDGET = "screenLevelWidget";
	public static final String ATTR_SECTION_HEADER_SKIN = "sectionHeaderSkin";
	public static final String ATTR_SELECTION_BEHAVIOR = "selectionBehavior";
	public static final String ATTR_SEPARATOR_COLOR = "separatorColor";
	public static final String ATTR_SEPARATOR_REQUIRED = "separatorRequired";
	public static final String ATTR_SEPARATOR_THICKNESS = "separatorThickness";
	/**
	 * Same text as ScrollBox's ATTR_SHOW_SCROLLBARS.
	 */
	public static final String ATTR_SHOW_SCROLLBARS = "showScrollbars";
	/**
	 * viewType is also a key of ListBox, TabPane and TextBox, each declared as its own constant
	 * with the same text.
	 */
	public static final String ATTR_VIEW_TYPE = "viewType";
}
