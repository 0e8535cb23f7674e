/*
 * Records each tapped row as the dock list's selected position, then logs it and forwards it with
 * a true flag to the owner's listener.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;

final class ItemClickDispatcher implements KonySegUIDockListView.ItemClickListener {

	private KonySegUIDockListView owner;

	ItemClickDispatcher(KonySegUIDockListView dock) {
		this.owner = dock;
	}

	@Override
	public final void onItemClick(int position) {
		// Stored before the null check, so selection updates even without a listener.
		owner.selectedPosition = position;
		if (owner.listener != null) {
			KonyApplication.getLogger().log(0, "KonySegUIDockListView", "Click position = " + owner.selectedPosition);
			owner.listener.onItemSelected(owner.selectedPosition, true);
		}
	}
}
