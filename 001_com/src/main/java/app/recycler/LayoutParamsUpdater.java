/*
 * A Runnable that reapplies a CoverFlowView's stored layoutParams field to that same view.
 */
package app.recycler;

final class LayoutParamsUpdater implements Runnable {
	private CoverFlowView view;

	LayoutParamsUpdater(CoverFlowView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.setLayoutParams(view.layoutParams);
	}
}
