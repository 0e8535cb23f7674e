/*
 * Keys of a popup's own properties; whether it is shown is kept in LuaWidget's displayState field,
 * not under a key here.
 */
package com.solvavo.api.ui;

/** The Popup widget; here its property names. */
public abstract class LuaPopup extends LuaWidget {

	public static final String ATTR_IN_TRANSITION_CONFIG = "inTransitionConfig";
	public static final String ATTR_IS_MODAL = "isModal";
	public static final String ATTR_OUT_TRANSITION_CONFIG = "outTransitionConfig";
	public static final String ATTR_TRANSPARENCY = "transparency";
}
