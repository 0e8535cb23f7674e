/*
 * Holds, as string constants, the property keys of the DataGrid widget; the abstract class adds no
 * behaviour to LuaWidget.
 */
package com.solvavo.api.ui;

/** The DataGrid widget; here its property names. */
public abstract class LuaDataGrid extends LuaWidget {

	/**
	 * Each value is the property name itself in camel case, so changing a value changes the key
	 * looked up, not just the constant.
	 */
	public static final String ATTR_GRID_LINE_COLOR = "gridLineColor";
	public static final String ATTR_GRID_LINE_THICKNESS = "gridLineThickness";
	public static final String ATTR_HEADER_SKIN = "headerSkin";
	public static final String ATTR_IS_MULTI_SELECT = "isMultiSelect";
	public static final String ATTR_ROW_ALTERNATE_SKIN = "rowAlternateSkin";
	public static final String ATTR_ROW_FOCUS_SKIN = "rowFocusSkin";
	public static final String ATTR_ROW_NORMAL_SKIN = "rowNormalSkin";
	public static final String ATTR_SELECTION_BEHAVIOR = "selectionBehavior";
	public static final String ATTR_SHOW_COLUMN_HEADERS = "showColumnHeaders";
}
