/*
 * Places a collection's cells at free-form flex positions and scrolls them on both axes unless
 * scrollMode limits it. Each layout pass and each scroll step scraps every attached view, then has
 * the type-1 FlexAlgorithm measure the items within this view's bounds and record the content
 * extent it returns. The algorithm calls back into getItemParams, measureChild, the measure specs
 * and the scroll offsets. scrollX and scrollY stay within 0 and the content extent less the
 * visible size, so the edge checks are plain comparisons.
 */
package app.recycler;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.recycler.ContainerView.FlexLayoutParams;
import app.recycler.ContainerView.FlexMath;

/**
 * The collection's flex layout (layoutType 3): each cell at the frame that the free-form rule (left, top, right,
 * bottom, centerX, centerY, width, height) gives its template's flex params in the collection's size. Every pass
 * and scroll step measures the items again through {@link FlexAlgorithm#measureItems} and adds those on screen.
 */
public class CollectionFlexLayoutManager extends FlexLayoutManager implements CollectionLayoutManager {

	private final CollectionContainer collection;
	/**
	 * The free-form algorithm is used for every pass, while getLayoutType reports 3 to the
	 * collection.
	 */
	private final FlexAlgorithm algorithm = FlexAlgorithm.forLayoutType(1);
	/**
	 * Output lists that measureItems fills; fill clears both first so no frame survives from an
	 * earlier pass.
	 */
	private final SparseArray<Rect> childFrames = new SparseArray<>();
	private final ArrayList<Integer> viewsToLayout = new ArrayList<>();
	/**
	 * Set through setContentSize; a value of 0 or less makes getContentWidth/Height fall back to
	 * the padded view size.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Offsets in px, exposed through getScrollOffsetX/Y.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * The right and bottom extents of the content, from the last fill.
	 */
	private int contentRight;
	private int contentBottom;

	public CollectionFlexLayoutManager(CollectionContainer collection, int scrollMode) {
		this.collection = collection;
		// scrollMode 2 allows vertical scrolling only, 3 horizontal only, and any other value
		// both.
		this.scrollMode = scrollMode;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		// UNSET width and height keep the cell at its content size, and the fresh Frame gives the
		// algorithm somewhere to write.
		FlexLayoutParams params = new FlexLayoutParams(FlexMath.UNSET, FlexMath.UNSET);
		params.frame = new ContainerView.Frame();
		return params;
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		// Params of any other type are replaced by defaults, so their values are dropped.
		return generateDefaultLayoutParams();
	}

	@Override
	public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
		return lp instanceof FlexLayoutParams;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		fill(recycler, state);
		// Reclamps after the content changes, e.g. scrollY 500, contentBottom 800, height 600: the
		// limit is 200, so dy is -300, scrollY becomes 200 and children move down 300.
		int dx = Math.max(0, Math.min(scrollX, contentRight - getContentWidth())) - scrollX;
		int dy = Math.max(0, Math.min(scrollY, contentBottom - getContentHeight())) - scrollY;
		if (dx != 0 || dy != 0) {
			scrollX += dx;
			scrollY += dy;
			offsetChildrenHorizontal(-dx);
			offsetChildrenVertical(-dy);
		}
	}

	private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
		childFrames.clear();
		viewsToLayout.clear();
		// The rect is the whole view; the returned array holds {right, bottom}.
		int[] size = algorithm.measureItems(this, recycler, state, new Rect(0, 0, getWidth(), getHeight()), viewsToLayout, childFrames);
		contentRight = size[0];
		contentBottom = size[1];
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
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Example: scrollY 150, dy 100, contentBottom 1000, height 800 gives a limit of 200, so
		// delta is 50; returning less than dy tells RecyclerView the edge was reached.
		int delta = Math.max(0, Math.min(scrollY + dy, contentBottom - getContentHeight())) - scrollY;
		scrollY += delta;
		return scrolled(delta, recycler, state);
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int delta = Math.max(0, Math.min(scrollX + dx, contentRight - getContentWidth())) - scrollX;
		scrollX += delta;
		return scrolled(delta, recycler, state);
	}

	/** Lays the cells out again at the new offset; the cells that left the screen go back to the pool. */
	private int scrolled(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (delta != 0) {
			detachAndScrapAttachedViews(recycler);
			fill(recycler, state);
			// Views still in scrap after fill are no longer on screen; the list is copied because
			// recycling a view takes it out of the scrap list.
			for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
				recycler.recycleView(holder.itemView);
			}
		}
		return delta;
	}

	@Override
	public void setContentSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	@Override
	public boolean isAtTopEdge() {
		return scrollY <= 0;
	}

	@Override
	public boolean isAtBottomEdge() {
		// When the content is shorter than the view, the limit is negative, so a scrollY of 0
		// already counts as the bottom.
		return scrollY >= contentBottom - getContentHeight();
	}

	@Override
	public boolean isAtLeftEdge() {
		return scrollX <= 0;
	}

	@Override
	public boolean isAtRightEdge() {
		return scrollX >= contentRight - getContentWidth();
	}

	@Override
	public FlexLayoutParams getItemParams(int index) {
		return collection.getChildParams(index);
	}

	@Override
	public long getItemReferenceSize(int index) {
		return collection.getDefaultUnit();
	}

	@Override
	public boolean isAutoHeightItem(int index) {
		// A cell with no flex height is measured at its content height.
		return getItemParams(index).flexHeight == FlexMath.UNSET;
	}

	@Override
	public int getScrollOffsetX() {
		return scrollX;
	}

	@Override
	public int getScrollOffsetY() {
		return scrollY;
	}

	/** layoutDecorated placed the cell at its frame, and its own layout pass places its widgets. */
	@Override
	public void onItemLaidOut(View child) {
	}

	@Override
	public int getWidthMeasureSpec() {
		return MeasureSpec.makeMeasureSpec(getContentWidth(), MeasureSpec.EXACTLY);
	}

	@Override
	public int getHeightMeasureSpec() {
		return MeasureSpec.makeMeasureSpec(getContentHeight(), MeasureSpec.EXACTLY);
	}

	@Override
	public long getLayoutMetrics() {
		return collection.getDefaultUnit();
	}

	@Override
	public int getContentWidth() {
		return viewWidth > 0 ? viewWidth : getWidth() - getPaddingLeft() - getPaddingRight();
	}

	@Override
	public int getContentHeight() {
		return viewHeight > 0 ? viewHeight : getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/** A cell at the size its flex width and height give (its content's size where one is unset). */
	@Override
	public int[] measureChild(View child, FlexLayoutParams params) {
		child.measure(spec(params.flexWidth, getWidthMeasureSpec()), spec(params.flexHeight, getHeightMeasureSpec()));
		return new int[] {child.getMeasuredWidth(), child.getMeasuredHeight()};
	}

	private int spec(long size, int reference) {
		// UNSET or -2L yields an unspecified spec, so the cell takes its content size.
		if (size == FlexMath.UNSET || size == -2L) {
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		// A percentage is taken of the content size, e.g. 50% of a 400 px width gives exactly 200
		// px; negative results become 0.
		return MeasureSpec.makeMeasureSpec(Math.max(0, (int) FlexMath.toPixels(size, getLayoutMetrics(), reference)), MeasureSpec.EXACTLY);
	}

	@Override
	public int getLayoutType() {
		return 3;
	}

	@Override
	public boolean isVerticalScrollEnabled() {
		return scrollMode != 3;
	}

	@Override
	public boolean isHorizontalScrollEnabled() {
		return scrollMode != 2;
	}

	@Override
	public boolean isScrolledToTop() {
		return isAtTopEdge();
	}

	@Override
	public boolean isScrolledToLeft() {
		return isAtLeftEdge();
	}

	@Override
	public boolean isScrolledToBottom() {
		return isAtBottomEdge();
	}

	@Override
	public boolean isScrolledToRight() {
		return isAtRightEdge();
	}

	@Override
	public void resetLayout() {
		// Zeroed offsets and no views mean the requested pass fills from the origin.
		scrollX = 0;
		scrollY = 0;
		removeAllViews();
		requestLayout();
	}
}
