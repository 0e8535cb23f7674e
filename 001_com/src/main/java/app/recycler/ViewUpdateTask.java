/*
 * Deferred task that invalidates the container and calls performAnimation with the stored wrapper
 * and index, running even when the wrapper is null.
 */
package app.recycler;

import com.solvavo.api.ui.ChildWrapperView;

final class ViewUpdateTask implements Runnable {

	private ContainerView owner;

	private ChildWrapperView listener;

	private int index;

	ViewUpdateTask(final ContainerView owner, final ChildWrapperView listener, final int index) {
		this.owner = owner;
		this.listener = listener;
		this.index = index;
	}

	@Override
	public final void run() {
		owner.invalidate();
		owner.performAnimation(listener, index);
	}
}
