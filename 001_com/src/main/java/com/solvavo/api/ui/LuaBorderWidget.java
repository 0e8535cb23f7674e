/*
 * Holds, as string constants, the property keys of the BorderWidget, plus one int constant; the
 * abstract class adds nothing to LuaWidget's behaviour.
 */
package com.solvavo.api.ui;

/** The BorderWidget widget; here its property names. */
public abstract class LuaBorderWidget extends LuaWidget {

	public static final String ATTR_IMAGE_HEIGHT = "imageHeight";
	public static final String ATTR_IMAGE_SCALE = "imageScale";
	public static final String ATTR_IMAGE_WIDTH = "imageWidth";
	public static final String ATTR_SELECTED_INDEX = "selectedIndex";
	public static final String ATTR_SHOW_ARROWS = "showArrows";
	public static final String ATTR_VIEW_TYPE = "viewType";
	public static final int DEFAULT_VIEW_TYPE = 0;
}
