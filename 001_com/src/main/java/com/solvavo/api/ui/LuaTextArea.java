/*
 * Keys of a text area's own properties; most share their text with TextBox's keys.
 */
package com.solvavo.api.ui;

/** The TextArea widget; here its property names. */
public abstract class LuaTextArea extends LuaWidget {

	public static final String ATTR_AUTO_CAPITALIZE = "autoCapitalize";
	public static final String ATTR_AUTO_CORRECT = "autoCorrect";
	public static final String ATTR_KEYBOARD_STYLE = "keyboardStyle";
	public static final String ATTR_NUMBER_OF_VISIBLE_LINES = "numberOfVisibleLines";
	/**
	 * Same text as LuaWidget's ATTR_WIDGET_LABEL, the key that the base getWidgetDefaultProperty
	 * returns.
	 */
	public static final String ATTR_TEXT = "text";
	public static final String ATTR_TEXT_INPUT_MODE = "textInputMode";
}
