package com.solvavo.api.ui;

import android.view.MenuItem;

/** A context menu item; its show-as-action values are the app's constants. */
public class ContextMenuItem {

	public String title;
	public int id;
	public int iconId;
	/** The key that the item's pick is reported under. */
	public String key;
	public boolean visible = true;

	public static final Double SHOW_AS_ACTION_NEVER = (double) MenuItem.SHOW_AS_ACTION_NEVER;
	public static final Double SHOW_AS_ACTION_ALWAYS = (double) MenuItem.SHOW_AS_ACTION_ALWAYS;
	public static final Double SHOW_AS_ACTION_IF_ROOM = (double) MenuItem.SHOW_AS_ACTION_IF_ROOM;
	public static final Double SHOW_AS_ACTION_ALWAYS_WITH_TEXT =
			(double) (MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	public static final Double SHOW_AS_ACTION_IF_ROOM_WITH_TEXT =
			(double) (MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
}
