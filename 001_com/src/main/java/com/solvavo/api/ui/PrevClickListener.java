/*
 * Moves the shared scrollIndex back by one and smooth-scrolls to that child of itemContainer.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class PrevClickListener implements View.OnClickListener {

	private HScrollStrip strip;

	PrevClickListener(HScrollStrip strip) {
		this.strip = strip;
	}

	@Override
	public final void onClick(View v) {
		// At index 0 the tap does nothing; from index 2 it scrolls to child 1.
		if (strip.scrollIndex > 0) {
			strip.scrollIndex--;
			View viewToShow = strip.itemContainer
					.getChildAt(strip.scrollIndex);
			strip.smoothScrollTo(viewToShow.getLeft(), 0);
			if(strip.arrowsVisible && KonyMain.mSDKVersion > 3) {
				strip.updateArrows();
			}
		}
	}
}
