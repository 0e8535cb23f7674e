/*
 * Runnable that, when run, asks the ScrollableBox's scroll container for a new layout pass.
 */
package com.solvavo.api.ui;

final class DelayedHeightLayoutRequester implements Runnable {
	private ScrollableBox scrollBox;

	DelayedHeightLayoutRequester(ScrollableBox scrollBox) {
		this.scrollBox = scrollBox;
	}

	@Override
	public final void run() {
		// Does nothing while the container is not yet set.
		if (scrollBox.scrollContainer != null) {
			scrollBox.scrollContainer.requestLayout();
		}
	}
}
