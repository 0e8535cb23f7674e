package com.solvavo.api.ui;

import android.view.View;

/** Lays a browser view out again once its new height is set (also called ResizeTask). */
final class HeightApplyTask implements Runnable {
	private final View view;

	HeightApplyTask(View view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.requestLayout();
	}
}
