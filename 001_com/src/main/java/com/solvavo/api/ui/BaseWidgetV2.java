package com.solvavo.api.ui;

import android.content.Context;

/** The gallery base of the v2 cover flow: its listener is also told when a selection has settled. */
public class BaseWidgetV2 extends BaseWidget2 {

	public interface SelectionListener extends BaseWidget2.SelectionListener {
		/** The carousel came to rest on the selected item. */
		void onSelectionIdle();
	}

	public BaseWidgetV2(Context context) {
		super(context);
	}

	/** A gallery reports a selection once its movement has ended. */
	@Override
	void notifySelected(int position) {
		super.notifySelected(position);
		if (selectionListener instanceof SelectionListener) {
			((SelectionListener) selectionListener).onSelectionIdle();
		}
	}

	/** The space between items, in dp when dp is set, else in pixels. */
	public void applySpacing(int spacing, boolean dp) {
		setSpacingPx(dp ? Skin.dpToPx(spacing) : spacing);
	}
}
