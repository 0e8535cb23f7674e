/*
 * Runnable that, when run, requests a layout of the ScrollableBox's scroll container.
 */
package com.solvavo.api.ui;

final class HeightLayoutRequester implements Runnable {
	private ScrollableBox scrollBox;

	HeightLayoutRequester(ScrollableBox scrollBox) {
		this.scrollBox = scrollBox;
	}

	@Override
	public final void run() {
		// Skipped while scrollContainer is still null.
		if (scrollBox.scrollContainer != null) {
			scrollBox.scrollContainer.requestLayout();
		}
	}
}
