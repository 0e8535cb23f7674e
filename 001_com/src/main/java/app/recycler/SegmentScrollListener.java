/*
 * Finds the nearest ContainerView with a blur overlay above the recycler when the user starts
 * dragging, then makes that overlay's blur view redraw on every scroll step. The search runs only
 * on drag start while at least one blur is active. The view it finds is kept and reused by later
 * onScrolled calls.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.BlurOverlay;
import com.solvavo.api.ui.FormLayout;

final class SegmentScrollListener extends RecyclerView.OnScrollListener {
	private View scrollParent;
	private BlurOverlay.BlurView scrollTarget;
	
	/**
	 * The target starts null, so onScrolled does nothing until a drag start has found an overlay.
	 */
	SegmentScrollListener(PullRefreshRecyclerView recycler) {
		scrollTarget = null;
	}
	
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (newState != RecyclerView.SCROLL_STATE_DRAGGING || BlurOverlay.blurCount <= 0)
			return;
		// Walks up the parents and stops at the first container with an overlay, at a FormLayout,
		// or when the next parent is not a View, so the cast never sees the view root.
		for (this.scrollParent = (View)recyclerView.getParent(); this.scrollParent != null; this.scrollParent = (View)this.scrollParent.getParent()) {
			if (this.scrollParent instanceof ContainerView && ((ContainerView)this.scrollParent).blurOverlay != null) {
				this.scrollTarget = ((ContainerView)this.scrollParent).blurOverlay.getBlurView();
				break;
			}
			if (!(this.scrollParent.getParent() instanceof View) || this.scrollParent instanceof FormLayout)
				break;
		}
	}

	public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		if (this.scrollTarget != null) {
			// Runs on every scroll step while a target is set.
			this.scrollTarget.drawing = false;
			this.scrollTarget.invalidate();
		}
	}
}
