package com.solvavo.api.ui;

/** The ListBox widget; here its property names. */
public abstract class LuaListBox extends LuaWidget {

	public static final String ATTR_APPLY_SKINS_TO_POPUP = "applySkinsToPopup";
	public static final String ATTR_VIEW_TYPE = "viewType";
}
