/*
 * On every scroll, updates the sticky header from the first visible item, shifted back by
 * positionOffset.
 */
package app.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class ScrollPositionListener extends RecyclerView.OnScrollListener {
    private CollectionView recyclerView;

    ScrollPositionListener(CollectionView collectionView) {
        this.recyclerView = collectionView;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
    }

    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        // The layout manager must be a LinearLayoutManager, or this cast throws.
        LinearLayoutManager layoutManager = (LinearLayoutManager)this.recyclerView.getLayoutManager();
        // For example, first visible item 5 with positionOffset 1 passes 4 to updateSticky.
        this.recyclerView.updateSticky(layoutManager.findFirstVisibleItemPosition() - this.recyclerView.positionOffset);
    }
}
