package app.recycler;

import android.view.View;

/** What the flex algorithm lays children out in: a {@link ContainerView}, or a {@link FlexLayoutManager}'s items. */
public interface FlexContainer {

	int getChildCount();

	View getChildAt(int index);

	int getWidthMeasureSpec();

	int getHeightMeasureSpec();

	/** The unit of a plain number in the children's sizes. */
	long getLayoutMetrics();

	/** The width that 100% of a child's width is, in px. */
	int getContentWidth();

	int getContentHeight();

	/** Measures a child by its frame's measure specs; its measured width and height. */
	int[] measureChild(View child, ContainerView.FlexLayoutParams params);
}
