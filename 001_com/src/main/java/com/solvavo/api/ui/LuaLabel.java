package com.solvavo.api.ui;

/** The Label widget; here its property names. */
public abstract class LuaLabel extends LuaWidget {

	public static final String ATTR_TEXT_COPYABLE = "textCopyable";
	public static final String ATTR_WRAPPING = "wrapping";
}
