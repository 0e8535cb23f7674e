/*
 * Holds, as string constants, the property keys of the Form widget; the abstract class adds no
 * behaviour to LuaWidget.
 */
package com.solvavo.api.ui;

/** The Form widget; here its property names. */
public abstract class LuaForm extends LuaWidget {

	/**
	 * The values are the property names themselves; only the constant names are in upper case.
	 */
	public static final String ATTR_CAPTURE_GPS = "captureGps";
	public static final String ATTR_DISPLAY_ORIENTATION = "displayOrientation";
	public static final String ATTR_FORM_TYPE = "formType";
	public static final String ATTR_IN_TRANSITION_CONFIG = "inTransitionConfig";
	public static final String ATTR_MENU_POSITION = "menuPosition";
	public static final String ATTR_NEEDS_APP_MENU = "needsAppMenu";
	public static final String ATTR_OUT_TRANSITION_CONFIG = "outTransitionConfig";
	public static final String ATTR_RETAIN_SCROLL_POSITION = "retainScrollPosition";
	public static final String ATTR_SCROLL_ENABLED = "scrollEnabled";
	public static final String ATTR_SECURE_DATA = "secureData";
	public static final String ATTR_SOFT_INPUT_MODE = "softInputMode";
	/**
	 * The title bar and its skin are two separate keys.
	 */
	public static final String ATTR_TITLE_BAR = "titleBar";
	public static final String ATTR_TITLE_BAR_SKIN = "titleBarSkin";
}
