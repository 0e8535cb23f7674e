package app.recycler;

/** Lays the collection view out at its new height, and its sticky header with it. */
final class StickyLayoutRunnable implements Runnable {

	private final CollectionView view;

	StickyLayoutRunnable(CollectionView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.requestLayout();
	}
}
