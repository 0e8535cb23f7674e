package com.solvavo.api.ui;

import java.util.Hashtable;

/** The properties of a switch that JS doesn't set: visible. */
public final class SwitchWidgetDefaults {

	private static Hashtable<String, Object> defaults;

	private SwitchWidgetDefaults() {
	}

	public static Hashtable getDefaults() {
		if (defaults == null) {
			defaults = new Hashtable<>();
			defaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
		}
		return defaults;
	}
}
