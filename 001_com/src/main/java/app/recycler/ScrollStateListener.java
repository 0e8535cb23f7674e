/*
 * Turns RecyclerView scroll callbacks into start, scrolling and end events on the owner's scroll
 * callback. It uses the owner's touchActive and scrollLocked flags so that each scroll gesture
 * gives one start and one end.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollStateListener extends RecyclerView.OnScrollListener {
	private PullRefreshRecyclerView owner;
	
	ScrollStateListener(PullRefreshRecyclerView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if(this.owner.scrollCallback == null) {
			return;
		}

		// State 0 is the idle state; the lock makes the end event fire once per scroll.
		if((newState == 0) && (this.owner.scrollLocked)) {
			this.owner.scrollLocked = false;
			this.owner.scrollCallback.dispatchScrollEvent(ScrollEvent.SCROLL_END);
		}
	}

	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		if(this.owner.scrollCallback == null) {
			return;
		}

		if(dy != 0) {
			// Start fires only while a touch is active and before the lock is set; it first
			// cancels a pending scroll on the owner.
			if((this.owner.touchActive) && !this.owner.scrollLocked) {
				PullRefreshRecyclerView.cancelPendingScroll(this.owner, false);
				this.owner.scrollCallback.dispatchScrollEvent(ScrollEvent.SCROLL_START);
			}
		}

		if(dy != 0) {
			this.owner.scrollLocked = true;
			this.owner.scrollCallback.dispatchScrollEvent(ScrollEvent.SCROLLING);
		}
	}
}
