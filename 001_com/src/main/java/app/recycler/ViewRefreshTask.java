/*
 * Deferred task that invalidates the container and calls performRefresh with the stored wrapper
 * and target view, doing nothing when the wrapper is null.
 */
package app.recycler;

import android.view.View;

import com.solvavo.api.ui.ChildWrapperView;

final class ViewRefreshTask implements Runnable {

	private ContainerView owner;

	private ChildWrapperView listener;

	private View targetView;

	ViewRefreshTask(final ContainerView owner, final ChildWrapperView listener, final View view) {
		this.owner = owner;
		this.listener = listener;
		targetView = view;
	}

	@Override
	public final void run() {
		if (listener != null) {
			owner.invalidate();
			owner.performRefresh(listener, targetView);
		}
	}
}
