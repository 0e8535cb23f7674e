package com.solvavo.api.ui;

/** The RadioButtonGroup widget; here its property names. */
public abstract class LuaRadioButtonGroup extends LuaWidget {

	public static final String ATTR_ITEM_ORIENTATION = "itemOrientation";
	public static final String ITEM_ORIENTATION_VERTICAL = "vertical";
}
