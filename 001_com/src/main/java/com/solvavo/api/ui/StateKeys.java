/*
 * Collects the string keys under which views report state to their model, so that a view and its
 * model share one constant for each key rather than repeating the key text.
 */
package com.solvavo.api.ui;

/** The keys under which native views report their state to their model ({@link StateListener}). */
public final class StateKeys {

	public static final String DAY = "day";
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String DATE_FORMAT = "dateFormat";
	public static final String FORMATTER = "formatter";
	public static final String FORMATTED_DATE = "formattedDate";
	public static final String TEXT = "text";
	/**
	 * The key text, "dateComponents", is not the constant's name in lower case, unlike the other
	 * keys.
	 */
	public static final String DATE_TABLE = "dateComponents";
	public static final String SELECTION_START = "selectionStart";
	public static final String SELECTION_END = "selectionEnd";
	public static final String SELECTED_INDEX = "selectedIndex";
	public static final String SELECTED_TABS = "selectedTabs";
	public static final String FOCUS_MODE = "focusMode";

	/**
	 * The private constructor keeps the class from being instantiated, since it holds only
	 * constants.
	 */
	private StateKeys() {
	}
}
