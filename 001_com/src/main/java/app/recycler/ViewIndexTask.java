/*
 * Deferred task that, given a non-null child wrapper, invalidates the container and passes the
 * wrapper and its index to performUpdate.
 */
package app.recycler;

import com.solvavo.api.ui.ChildWrapperView;

final class ViewIndexTask implements Runnable {

	private ContainerView owner;

	private ChildWrapperView listener;

	private int index;

	ViewIndexTask(final ContainerView owner, final ChildWrapperView listener, final int index) {
		this.owner = owner;
		this.listener = listener;
		this.index = index;
	}

	@Override
	public final void run() {
		if (listener != null) {
			owner.invalidate();
			owner.performUpdate(listener, index);
		}
	}
}
