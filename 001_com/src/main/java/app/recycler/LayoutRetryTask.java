/*
 * Refreshes the owner's layout manager, then clears its layout-waiting flag and zeroes its
 * stable-frame counter.
 */
package app.recycler;

final class LayoutRetryTask implements Runnable {

	private LayoutListener parent;

	LayoutRetryTask(final LayoutListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.owner.layoutManager.refresh();
		parent.owner.waitingLayout = false;
		parent.owner.stableFrames = 0;
	}
}
