package com.solvavo.api.ui;

/** The Slider widget; here its property names. */
public abstract class LuaSlider extends LuaWidget {

	public static final String ATTR_LEFT_SKIN = "leftSkin";
	public static final String ATTR_RIGHT_SKIN = "rightSkin";
	public static final String ATTR_SELECTED_VALUE = "selectedValue";
	public static final String ATTR_THUMB_IMAGE = "thumbImage";
}
