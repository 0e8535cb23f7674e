/*
 * Holds, as string constants, the property keys of the Calendar widget; the abstract class adds no
 * behaviour to LuaWidget.
 */
package com.solvavo.api.ui;

/** The Calendar widget; here its property names. */
public abstract class LuaCalendar extends LuaWidget {

	public static final String ATTR_CALENDAR_ICON = "calendarIcon";
	public static final String ATTR_DATE_FORMAT = "dateFormat";
	public static final String ATTR_DAY = "day";
	public static final String ATTR_HOUR = "hour";
	public static final String ATTR_MINUTES = "minutes";
	public static final String ATTR_MONTH = "month";
	public static final String ATTR_PLACEHOLDER = "placeholder";
	public static final String ATTR_SECONDS = "seconds";
	/**
	 * The same key string as LuaBorderWidget.ATTR_VIEW_TYPE; each class keeps its own constant.
	 */
	public static final String ATTR_VIEW_TYPE = "viewType";
	public static final String ATTR_YEAR = "year";
}
