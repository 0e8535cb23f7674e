package app.recycler;

import android.view.View;

/** Lays a view out again once the layout params set on it have been taken in. */
final class DeferredLayoutRunnable implements Runnable {

	private final View view;

	DeferredLayoutRunnable(View view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.requestLayout();
	}
}
