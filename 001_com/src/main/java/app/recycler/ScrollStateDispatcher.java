/*
 * Turns the RecyclerView scroll callbacks of a CollectionView into SCROLL_START, SCROLLING and
 * SCROLL_END events for that view's touchListener. It reads and writes two fields on the view:
 * touchActive gates the start event, and hasPendingScroll marks a scroll in progress. onScrolled
 * sets hasPendingScroll, and onScrollStateChanged clears it on idle. The axis that counts as
 * movement depends on the layout manager.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollStateDispatcher extends RecyclerView.OnScrollListener {
    /**
     * Owning view; its touchListener, touchActive and hasPendingScroll fields are shared with this
     * listener.
     */
    private CollectionView recyclerView;

    ScrollStateDispatcher(CollectionView collectionView) {
        this.recyclerView = collectionView;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        if (this.recyclerView.touchListener == null) {
            return;
        }

        // State 0 is RecyclerView's idle state. The flag is cleared before the event, so
        // SCROLL_END fires once per scroll.
        if (newState == 0 && this.recyclerView.hasPendingScroll) {
            this.recyclerView.hasPendingScroll = false;
            this.recyclerView.touchListener.onScrollEvent(ScrollEvent.SCROLL_END);
        }
    }

    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        if (this.recyclerView.touchListener == null) {
            return;
        }
        if (this.recyclerView.getLayoutManager() instanceof PagedLayoutManager) {
            // Layout type 1 counts only horizontal movement, so dx 0 with dy 12 emits nothing.
            if (((PagedLayoutManager)this.recyclerView.getLayoutManager()).getLayoutType() == 1) {
                // START fires only on the first movement while touch is active and no scroll is
                // pending. Movement without touch still sets the flag, which suppresses START
                // until the next idle.
                if (dx != 0 && this.recyclerView.touchActive && !this.recyclerView.hasPendingScroll) {
                    this.recyclerView.onScrollStarted(false);
                    this.recyclerView.touchListener.onScrollEvent(ScrollEvent.SCROLL_START);
                }

                if (dx != 0) {
                    this.recyclerView.hasPendingScroll = true;
                    this.recyclerView.touchListener.onScrollEvent(ScrollEvent.SCROLLING);
                    return;
                }
            } else {
                if (dy != 0 && this.recyclerView.touchActive && !this.recyclerView.hasPendingScroll) {
                    this.recyclerView.onScrollStarted(false);
                    this.recyclerView.touchListener.onScrollEvent(ScrollEvent.SCROLL_START);
                }

                if (dy != 0) {
                    this.recyclerView.hasPendingScroll = true;
                    this.recyclerView.touchListener.onScrollEvent(ScrollEvent.SCROLLING);
                }
            }
        } else {
            // Other layout managers treat movement on either axis as scrolling.
            if ((dy != 0 || dx != 0) && this.recyclerView.touchActive && !this.recyclerView.hasPendingScroll) {
                this.recyclerView.onScrollStarted(false);
                this.recyclerView.touchListener.onScrollEvent(ScrollEvent.SCROLL_START);
            }

            if (dy != 0 || dx != 0) {
                this.recyclerView.hasPendingScroll = true;
                this.recyclerView.touchListener.onScrollEvent(ScrollEvent.SCROLLING);
            }
        }

    }
}
