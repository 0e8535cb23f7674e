/*
 * Handles a tap on an item of the strip by moving the selection to it, scrolling to it, passing
 * the tap to any external listener, reporting wraps at either end and aligning scrollIndex and the
 * arrows.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class ItemClickListener implements View.OnClickListener {

	private HScrollStrip strip;

	ItemClickListener(HScrollStrip strip) {
		this.strip = strip;
	}

	@Override
	public final void onClick(View v) {
		// The tapped view is a ViewGroup whose first child is the item stored in strip.items.
		int indexofItem = strip.items
				.indexOf(((ViewGroup) v).getChildAt(0));
		KonyApplication.getLogger().log(0, "KonyHScrollView",
				"Index of Image clicked :" + indexofItem);

		// Tapping the already selected item skips the deselect and reselect.
		if (indexofItem != strip.selectedIndex) {
			strip.setItemSelected(strip.selectedIndex, false);
			strip.selectedIndex = indexofItem;
			strip.setItemSelected(strip.selectedIndex, true);
		}

		strip.scrollToView(v);

		if (strip.externalClickListener != null) {
			strip.externalClickListener.onClick(v);
		}

		if (strip.scrollListener != null) {
			// Reports onWrap(false) when the last item is selected and lastWrap is set, and
			// onWrap(true) when the first item is selected and firstWrap is set.
			if (strip.lastWrap && strip.selectedIndex == strip.items.size() - 1) {
				strip.scrollListener.onWrap(false);
			} else if (strip.firstWrap && strip.selectedIndex == 0) {
				strip.scrollListener.onWrap(true);
			}
		}

		// The arrow listeners step from this index, so they continue from the tapped item.
		strip.scrollIndex = strip.selectedIndex;
		
		if(strip.arrowsVisible && KonyMain.mSDKVersion > 3) {
			strip.updateArrows();
		}
	}
}
