package app.recycler;

import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ContainerView owner;

	LayoutListener(final ContainerView owner) {
		this.owner = owner;
	}

	@Override
	public final void onGlobalLayout() {
		/* Check if owner is active and layout manager is valid before fetching handler reference */
		if (!owner.active || owner.layoutManager == null) {
			return;
		}
		/* Check if handler is still valid */
		if (owner.handler == null) {
			if (owner.rootView == null || !owner.rootView.getViewTreeObserver().isAlive()) {
				return;
			}
			/* Without a handler the listener is detached */
			owner.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(owner.globalLayoutListener);
			return;
		}
		owner.layoutManager.refresh();
		owner.stableFrames = owner.stabilizeLayout();
		/* Refresh again after 100 ms; an unstable layout also gets a retry pass */
		if (owner.stableFrames <= 0) {
			owner.handler.postDelayed(new LayoutRetryTask(this), 100);
		}
		owner.handler.postDelayed(new LayoutFinishTask(this), 100);
	}
}
