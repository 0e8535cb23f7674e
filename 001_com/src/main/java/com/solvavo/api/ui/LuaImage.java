package com.solvavo.api.ui;

/** The Image widget; here its property names. */
public abstract class LuaImage extends LuaWidget {

	public static final String ATTR_IMAGE_SCALE_MODE = "imageScaleMode";
	public static final String ATTR_LOADING_IMAGE = "loadingImage";
}
