package app.recycler;

/** Lays a pull-to-refresh view out again once its new layout params are in. */
final class DeferredLayoutRunnable implements Runnable {

	private final PullToRefreshView owner;

	DeferredLayoutRunnable(PullToRefreshView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestLayout();
	}
}
