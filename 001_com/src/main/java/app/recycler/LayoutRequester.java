/*
 * A Runnable that casts its stored object to ContainerView and requests layout on it.
 */
package app.recycler;

final class LayoutRequester implements Runnable {
	private Object view;
	
	LayoutRequester(SegAdapter adapter, Object obj) {
		view = obj;
	}

	@Override
	public final void run() {
		((ContainerView) view).requestLayout();
	}
}
