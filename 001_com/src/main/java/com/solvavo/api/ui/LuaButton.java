package com.solvavo.api.ui;

/** The Button widget; here its property names. */
public abstract class LuaButton extends LuaWidget {

	public static final String ATTR_DISPLAY_TEXT = "displayText";
}
