/*
 * Keys of a scroll box's own properties in its widget table.
 */
package com.solvavo.api.ui;

/** The ScrollBox widget; here its property names. */
public abstract class LuaScrollBox extends LuaWidget {

	/**
	 * These two keys have the same text as LuaWidget's container-height keys, whose sizing its
	 * containerHeight and heightReference fields hold.
	 */
	public static final String ATTR_CONTAINER_HEIGHT = "containerHeight";
	public static final String ATTR_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
	public static final String ATTR_ENABLE_SCROLL_BY_PAGE = "enableScrollByPage";
	public static final String ATTR_ORIENTATION = "orientation";
	public static final String ATTR_PERCENT = "percent";
	public static final String ATTR_POSITION = "position";
	public static final String ATTR_SCROLL_DIRECTION = "scrollDirection";
	/**
	 * Same text as the segment's ATTR_SHOW_SCROLLBARS, so both widgets read the same property
	 * name.
	 */
	public static final String ATTR_SHOW_SCROLLBARS = "showScrollbars";
}
