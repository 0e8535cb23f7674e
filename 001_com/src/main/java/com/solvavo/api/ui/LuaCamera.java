package com.solvavo.api.ui;

/** The Camera widget; here its property names. */
public abstract class LuaCamera extends LuaWidget {

	public static final String ATTR_COMPRESSION_LEVEL = "compressionLevel";
	public static final String ATTR_ENABLE_OVERLAY = "enableOverlay";
	public static final String ATTR_ENABLE_PHOTO_CROP = "enablePhotoCrop";
}
