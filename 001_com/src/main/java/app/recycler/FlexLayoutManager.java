package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The collection view's layout manager over the flex algorithm (FlexAlgorithm.measureItems/layoutItem): each item
 * is placed by its FlexLayoutParams as a child of a flex container. The collection view supplies its items' params.
 */
public abstract class FlexLayoutManager extends RecyclerView.LayoutManager implements FlexContainer {

	/** Set when a pass laid out an item that was off screen before. */
	public boolean layoutChanged;

	/** The collection view's scroll mode: 2 vertical, 3 horizontal, else both ways. */
	public int scrollMode;

	/** The collection view's own size in pixels, from its width and height. */
	public abstract void setContentSize(int width, int height);

	public abstract boolean isAtTopEdge();

	public abstract boolean isAtBottomEdge();

	public abstract boolean isAtLeftEdge();

	public abstract boolean isAtRightEdge();

	public abstract ContainerView.FlexLayoutParams getItemParams(int index);

	/** The default unit of the item's sizes. */
	public abstract long getItemReferenceSize(int index);

	public abstract boolean isAutoHeightItem(int index);

	public abstract int getScrollOffsetX();

	public abstract int getScrollOffsetY();

	public abstract void onItemLaidOut(View child);
}
