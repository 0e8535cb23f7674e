/*
 * Keys under which an image gallery's own properties sit in its widget table, which JS reads and
 * writes by name.
 */
package com.solvavo.api.ui;

/** The ImageGallery widget; here its property names. */
public abstract class LuaImageGallery extends LuaWidget {

	public static final String ATTR_IMAGE_HEIGHT = "imageHeight";
	public static final String ATTR_IMAGE_SCALE = "imageScale";
	public static final String ATTR_IMAGE_WIDTH = "imageWidth";
	public static final String ATTR_SELECTED_INDEX = "selectedIndex";
}
