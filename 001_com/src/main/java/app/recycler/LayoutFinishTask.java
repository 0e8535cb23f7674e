package app.recycler;

final class LayoutFinishTask implements Runnable {

	private LayoutListener parent;

	LayoutFinishTask(final LayoutListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		/* Final pass on layout. After this listener is removed. */
		parent.owner.layoutManager.refresh();
		/* Check if owner view is still linked */
		if (parent.owner.rootView != null && parent.owner.rootView.getViewTreeObserver().isAlive()) {
			parent.owner.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(parent.owner.globalLayoutListener);
		}
		parent.owner.waitingLayout = false;
	}
}
