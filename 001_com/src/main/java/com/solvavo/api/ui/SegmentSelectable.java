/*
 * Every method has an empty default, so each implementation overrides only the calls its own view
 * answers and the rest do nothing; callers reach either view through this one type.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * A segment view's rows and selection as its model drives them: items and section headers, the selected or focused
 * row, and the listeners that selection reaches JS through. The grouped view (SegmentUI) and the sticky-header list
 * (KonySegUIDockListView) each take their own part; the other part does nothing on it.
 */
public interface SegmentSelectable {

	default void addItem(View item, int sectionIndex, WidgetState state) {
	}

	default void insertItem(View item, int index, int sectionIndex, WidgetState state) {
	}

	default void removeItem(int index, int sectionIndex) {
	}

	default void removeAllSegments() {
	}

	/**
	 * Null, like the other view getters here, where the implementation tracks no focused row.
	 */
	default View getFocusedView() {
		return null;
	}

	default void setFocusedView(View view) {
	}

	/**
	 * -1 means no focused row; getSelectedPosition uses the same value.
	 */
	default int getFocusedIndex() {
		return -1;
	}

	default void setFocusedIndex(int focusable) {
	}

	default void setMode(int mode) {
	}

	default void setUnselectedText(String text) {
	}

	default void setSelectedText(String text) {
	}

	/**
	 * Null rather than an empty array when not overridden, so a caller must check it before
	 * reading its length.
	 */
	default int[] getSelectedIndices() {
		return null;
	}

	default View[] getSelectedViews() {
		return null;
	}

	/**
	 * The default ignores the indices, so on a view that doesn't override it the selection is lost
	 * and getSelectedIndices still gives null.
	 */
	default void setSelectedIndices(int[] indices) {
	}

	default void clearSelection() {
	}

	default View asView() {
		return null;
	}

	default void reset() {
	}

	default void refresh(boolean flag) {
	}

	default void setFocus() {
	}

	default void setSelectionEnabled(boolean selection) {
	}

	default void setSelectionListener(SelectionListener selectionListener) {
	}

	default void setSegmentListener(SegmentListener segmentListener) {
	}

	default void addHeader(String label, int index) {
	}

	default void setListener(DockListener listener) {
	}

	/**
	 * -1 when nothing is selected or the implementation does not track a single position.
	 */
	default int getSelectedPosition() {
		return -1;
	}

	default void setSelectedPosition(int index) {
	}

	default void setSelectedFromView(View v) {
	}

	default void setHorizontalScrollable(boolean horizontal) {
	}

	default void setFlingEnabled(boolean b) {
	}

	default View getContentView() {
		return null;
	}

	default void setSmoothScroll(boolean b) {
	}

	default View getEmptyView() {
		return null;
	}

	default void resetContent() {
	}

	default void refreshContent() {
	}

	default void addSectionTitle(String title, int position) {
	}

	default void setAnimationListener(SelectionListener listener) {
	}

	default void setScrollPosition(int pageId, int sectionId) {
	}

	/**
	 * Called per row to fill a reused view; the default leaves the view as it is.
	 */
	default void onBindItem(View convertView, int position, int section, WidgetState state) {
	}

	default View[] getChildViews() {
		return null;
	}

	default void onBindHeader(View holder, int sectionPosition, WidgetState state) {
	}

	default int[] getSectionBounds() {
		return null;
	}

	/**
	 * Lifecycle hooks; by default pause and resume do nothing.
	 */
	default void onPause() {
	}

	default void onResume() {
	}

	default void setRestoreSelection(boolean b) {
	}
}
