package app.recycler;

/** The end of an animation's delay: the first keyframe's state and the JS start callback, unless it was cleaned. */
final class DelayedStart implements Runnable {

	private final WidgetAnimator2 owner;

	DelayedStart(WidgetAnimator2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.animator != null) {
			owner.resetState();
		}
	}
}
