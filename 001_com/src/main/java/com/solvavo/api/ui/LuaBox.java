package com.solvavo.api.ui;

/** The Box widget; here its property names. */
public abstract class LuaBox extends LuaWidget {

	public static final String ATTR_LAYOUT_TYPE = "layoutType";
	public static final String ATTR_ORIENTATION = "orientation";
	public static final String ATTR_PERCENT = "percent";
	public static final String ATTR_POSITION = "position";
}
