/*
 * Keys of a text box's own properties; five share their text with TextArea's keys.
 */
package com.solvavo.api.ui;

/** The TextBox widget; here its property names. */
public abstract class LuaTextBox extends LuaWidget {

	public static final String ATTR_AUTO_CAPITALIZE = "autoCapitalize";
	public static final String ATTR_AUTO_CORRECT = "autoCorrect";
	public static final String ATTR_KEYBOARD_STYLE = "keyboardStyle";
	public static final String ATTR_PLACEHOLDER = "placeholder";
	public static final String ATTR_SECURE_TEXT_ENTRY = "secureTextEntry";
	/**
	 * Same text as LuaWidget's ATTR_WIDGET_LABEL, so a plain value in segment or template data
	 * lands here unless getWidgetDefaultProperty is overridden.
	 */
	public static final String ATTR_TEXT = "text";
	public static final String ATTR_TEXT_INPUT_MODE = "textInputMode";
	public static final String ATTR_VIEW_TYPE = "viewType";
}
