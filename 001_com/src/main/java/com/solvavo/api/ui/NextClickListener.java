/*
 * Advances the scrollIndex shared with the other strip listeners by one and smooth-scrolls to that
 * child of itemContainer.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class NextClickListener implements View.OnClickListener {

	private HScrollStrip strip;

	NextClickListener(HScrollStrip strip) {
		this.strip = strip;
	}

	@Override
	public final void onClick(View v) {
		// At the last item the tap does nothing, so the index stays at most items.size() - 1.
		if (strip.scrollIndex < (strip.items.size() - 1)) {
			strip.scrollIndex++;
			View viewToShow = strip.itemContainer
					.getChildAt(strip.scrollIndex);
			strip.smoothScrollTo(viewToShow.getLeft(), 0);
			if(strip.arrowsVisible && KonyMain.mSDKVersion > 3) {
				strip.updateArrows();
			}
		}
	}
}
