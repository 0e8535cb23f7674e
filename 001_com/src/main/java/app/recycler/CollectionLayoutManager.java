package app.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** A collection view's layout manager: its layout type (1 horizontal, 2 vertical, 3 flex), scroll flags and edges. */
public interface CollectionLayoutManager {

	int getLayoutType();

	boolean isVerticalScrollEnabled();

	boolean isHorizontalScrollEnabled();

	boolean isScrolledToTop();

	boolean isScrolledToLeft();

	boolean isScrolledToBottom();

	boolean isScrolledToRight();

	/** Lays the items out again from the start (after a configuration change). */
	void resetLayout();

	/** Cells in a grid: columns across a vertical collection, rows down a horizontal one. */
	class Grid extends GridLayoutManager implements CollectionLayoutManager {
		private final int layoutType;
		boolean scrollEnabled = true;

		public Grid(Context context, int layoutType, int spanCount) {
			super(context, spanCount, layoutType == 1 ? HORIZONTAL : VERTICAL, false);
			this.layoutType = layoutType;
		}

		@Override
		public int getLayoutType() {
			return layoutType;
		}

		@Override
		public boolean isVerticalScrollEnabled() {
			return scrollEnabled && layoutType == 2;
		}

		@Override
		public boolean isHorizontalScrollEnabled() {
			return scrollEnabled && layoutType == 1;
		}

		@Override
		public boolean canScrollVertically() {
			return isVerticalScrollEnabled();
		}

		@Override
		public boolean canScrollHorizontally() {
			return isHorizontalScrollEnabled();
		}

		@Override
		public boolean isScrolledToTop() {
			return layoutType == 2 && atStart();
		}

		@Override
		public boolean isScrolledToLeft() {
			return layoutType == 1 && atStart();
		}

		@Override
		public boolean isScrolledToBottom() {
			return layoutType == 2 && atEnd();
		}

		@Override
		public boolean isScrolledToRight() {
			return layoutType == 1 && atEnd();
		}

		private boolean atStart() {
			return getItemCount() == 0 || findFirstCompletelyVisibleItemPosition() == 0;
		}

		private boolean atEnd() {
			return getItemCount() == 0 || findLastCompletelyVisibleItemPosition() == getItemCount() - 1;
		}

		@Override
		public void resetLayout() {
			removeAllViews();
			requestLayout();
		}
	}
}
