/*
 * Keeps a blur overlay current while a list scrolls. When dragging starts, it finds the nearest
 * ancestor ContainerView with a blur overlay, and each scroll step then invalidates that overlay's
 * blur view.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollInvalidateListener extends RecyclerView.OnScrollListener {
    private View parentView;
    private com.solvavo.api.ui.BlurOverlay.BlurView targetWidget = null;

    ScrollInvalidateListener(CollectionView collectionView) {
    }

    @Override
    public final void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        // State 1 is SCROLL_STATE_DRAGGING, and the search is skipped unless blurCount is
        // positive.
        if (newState == 1 && com.solvavo.api.ui.BlurOverlay.blurCount > 0) {
            // Walk up the parents until the first one carrying a blur overlay, stopping at the form
            for(this.parentView = (View)view.getParent(); this.parentView != null; this.parentView = (View)this.parentView.getParent()) {
                if (this.parentView instanceof ContainerView && ((ContainerView)this.parentView).blurOverlay != null) {
                    this.targetWidget = ((ContainerView)this.parentView).blurOverlay.getBlurView();
                    break;
                }

                // Stops at a FormLayout or when the next parent is not a View, so the cast in the
                // loop update cannot fail.
                if (!(this.parentView.getParent() instanceof View) || this.parentView instanceof com.solvavo.api.ui.FormLayout) {
                    break;
                }
            }
        }

    }

    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        // targetWidget keeps its last match, so later scrolls go on invalidating it even without a
        // new search.
        if (this.targetWidget != null) {
            this.targetWidget.drawing = false;
            this.targetWidget.invalidate();
        }
    }
}
