/*
 * Shows a horizontally scrolling row of image items inside a RelativeLayout container, with
 * optional previous and next arrow images on either side. Each item comes from createItemView,
 * which builds an ImageItemViewV2, keeps it in the items vector and returns its container view for
 * itemRow, so vector index and row child index match. Arrow flags and arrow images are read by
 * build, and item padding, size, title and mode are read when each item is created, so these
 * setters must run before the calls that use them. build runs once and places this view and the
 * arrows in the container, which callers obtain through getContainer. Selection lives in
 * selectedIndex and is drawn by swapping item backgrounds between the normal and selected skins.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import java.util.Vector;

public final class ImageStripView extends HorizontalScrollView implements ContainerWidget, Selectable, ItemStripControl
{

	View.OnClickListener						clickListener;
	/**
	 * Entry i is the item whose container is child i of itemRow; removeAt, insertItem, selectItem
	 * and setItemSelected all rely on this pairing.
	 */
	Vector<ImageItemViewV2>						items						= new Vector<ImageItemViewV2>();
	private String								itemTitle;
	private String								itemDescription;
	/**
	 * Left, top, right, bottom padding given to each new item and to this view.
	 */
	private int[]								padding						= new int[4];
	/**
	 * Set at the end of build so that later calls return at once.
	 */
	private boolean								laidOut						= false;
	private String								leftArrowImage;
	private String								rightArrowImage;
	boolean										arrowsEnabled				= false;
	/**
	 * updateArrows compares this with 0 and with the last item index to hide one arrow.
	 */
	int											visibleIndex				= 0;
	private ImageView							leftArrow, rightArrow;
	private int									gravity						= Gravity.CENTER;
	/**
	 * -1 means no selection; setItemSelected ignores it because it is out of range.
	 */
	int											selectedIndex				= -1;
	/**
	 * 0 means unset; createItemView rewrites 0 to WRAP_CONTENT, otherwise it holds pixels from
	 * setItemWidth or setItemHeight.
	 */
	private int									itemWidth					= 0;
	private int									itemHeight					= 0;
	private Skin								selectedBackground;
	private Skin								normalBackground;
	boolean										circularStart, circularEnd;
	ScrollListener								selectionListener;
	private boolean								reserved					= false;
	/**
	 * Null until setSpacing; used as margins for every item except the first child of the row.
	 */
	private int[]								spacing						= null;
	/**
	 * Values accepted by setItemMode; MODE_CENTER leaves the item's alignment as built.
	 */
	private static int	MODE_FIT_START					= 1;
	private static int	MODE_CENTER					= 2;
	private static int	MODE_FIT_END					= 3;
	private int									itemMode					= MODE_CENTER;

	private RelativeLayout						container;
	LinearLayout								itemRow;
	private LinearLayout.LayoutParams			itemLayoutParams;
	private RelativeLayout.LayoutParams			containerLayoutParams;

	/**
	 * One handler is shared by all item views.
	 */
	private View.OnClickListener				itemClickHandler			= new ItemClickListener2(this);

	public ImageStripView(Context context)
	{
		// The container and row are created here but only attached in build.
		super(context);
		container = new RelativeLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		itemRow = new LinearLayout(context);
		itemRow.setOrientation(LinearLayout.HORIZONTAL);
		itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(true);
		setMeasureAllChildren(false);
	}

	/**
	 * Scrolls by the smaller needed distance to reveal the view. Example without arrows: view at
	 * screen x -30, width 100, frame right 480 gives offsets {-30, -410}, so it scrolls by -30.
	 * When the left edge sits exactly at 0 and the right edge overflows, nothing moves, so the
	 * left edge wins.
	 */
	final void scrollIntoView(View view)
	{
		int[] leftOff = new int[2];
		computeEdgeOffsets(view, leftOff);
		if (leftOff[0] == 0 && leftOff[1] > 0)
		{// if left edge is already in view, and right edge
			// wont, don't move.
		}
		else if (leftOff[0] < 0)
		{
			smoothScrollBy(leftOff[0], 0);
		}
		else if (leftOff[1] > 0)
		{
			smoothScrollBy(leftOff[1], 0);
		}

	}

	/**
	 * Fills leftOff[0] with the view's screen left minus the left arrow width, and leftOff[1] with
	 * its screen right plus the right arrow width minus the window's visible frame right. Example:
	 * arrows 40 px wide, view at x 100 and width 200, frame right 480 gives {60, -140}. Arrow
	 * widths count under the same condition build uses to create the arrows.
	 */
	private void computeEdgeOffsets(View view, int[] leftOff)
	{
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		int leftMargin = 0;
		int rightMargin = 0;
		if (arrowsEnabled && KonyMain.mSDKVersion > 3)
		{
			leftMargin = leftArrow.getWidth();
			rightMargin = rightArrow.getWidth();
		}
		leftOff[0] = loc[0] - leftMargin;
		leftOff[1] = loc[0] + view.getWidth() + rightMargin - rect.right;
	}

	@Override
	public final void build()
	{
		// A second pass would add itemRow and this view to their parents again.
		if (laidOut)
		{
			return;
		}
		if (arrowsEnabled && KonyMain.mSDKVersion > 3)
		{
			// The ids 220 and 222 are the ones set on the arrows below, which places this view
			// between them.
			containerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			containerLayoutParams.addRule(RelativeLayout.RIGHT_OF, 220);
			containerLayoutParams.addRule(RelativeLayout.LEFT_OF, 222);
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
			leftArrow = new ImageView(getContext());
			leftArrow.setId(220);
			leftArrow.setClickable(true);
			leftArrow.setContentDescription("Previous");
			// Without a custom image a bundled default name is loaded.
			Drawable leftDrawable = Skin.loadDrawable(leftArrowImage == null ? "ic_himagestrip_left.png" : leftArrowImage);
			leftArrow.setBackgroundDrawable(leftDrawable);
			leftArrow.setLayoutParams(leftParams);
			leftArrow.setOnClickListener(new LeftArrowListener(this));
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightArrow = new ImageView(getContext());
			rightArrow.setId(222);
			rightArrow.setClickable(true);
			rightArrow.setContentDescription("Next");
			Drawable rightDrawable = Skin.loadDrawable(rightArrowImage == null ? "ic_himagestrip_right.png" : rightArrowImage);
			rightArrow.setBackgroundDrawable(rightDrawable);
			rightArrow.setLayoutParams(rightParams);
			rightArrow.setOnClickListener(new RightArrowListener(this));
		}
		itemRow.setLayoutParams(itemLayoutParams);
		addView(itemRow);
		// With false every item except selectedIndex gets the normal background.
		highlightSelection(false);
		// This view becomes a child of the container, so the container is what goes into a layout.
		container.addView(this, containerLayoutParams);
		if (arrowsEnabled && KonyMain.mSDKVersion > 3)
		{
			container.addView(leftArrow);
			container.addView(rightArrow);
		}
		// Hides both arrows when there are fewer than two items.
		updateArrows();
		laidOut = true;
	}

	@Override
	public final void addItem(String text, String URL)
	{
		// The URL is ignored; the item is appended at the end.
		View itemView = createItemView(text);
		itemRow.addView(itemView);
	}

	private View createItemView(String text)
	{
		View itemView;
		ImageItemViewV2 iiView = new ImageItemViewV2(getContext());
		iiView.setImageSource(text);
		if (itemTitle != null)
		{
			iiView.setTitle(itemTitle);
		}
		if (itemDescription != null)
		{
			iiView.setDescription(itemDescription);
		}
		iiView.setPadding(padding[0], padding[1], padding[2], padding[3]);
		// The child count is taken before the caller adds this item, so the first child gets no
		// spacing margin.
		if (itemRow != null && itemRow.getChildCount() != 0 && spacing != null)
		{
			iiView.setItemMargins(spacing);
		}
		iiView.setGravity(gravity);
		iiView.build();
		// Once rewritten to WRAP_CONTENT, later items keep that size until a size setter runs.
		if (itemHeight == 0)
		{
			itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if (itemWidth == 0)
		{
			itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		iiView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		iiView.setFocusable(true);

		iiView.setState(true, true);
		iiView.setAdjustViewBounds(true);
		if (itemMode == MODE_FIT_START)
		{
			iiView.alignStart();
		}
		else if (itemMode == MODE_FIT_END)
		{
			iiView.alignEnd();
		}
		// insertItem relies on the new item landing last in the vector.
		items.add(iiView);

		itemView = iiView.getContainer();

		itemView.setClickable(true);
		itemView.setOnClickListener(itemClickHandler);
		return itemView;
	}

	@Override
	protected final void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Hides the left arrow when the first child's left edge sits exactly at the arrow margin
		// and the right arrow when the last child's right offset is exactly 0.
		if (arrowsEnabled && KonyMain.mSDKVersion > 3 && itemRow.getChildCount() > 1)
		{
			View leftChild = itemRow.getChildAt(0);
			View rightChild = itemRow.getChildAt(itemRow.getChildCount() - 1);
			int[] leftOff = new int[2];
			computeEdgeOffsets(leftChild, leftOff);
			leftArrow.setVisibility(leftOff[0] == 0 ? INVISIBLE : VISIBLE);
			computeEdgeOffsets(rightChild, leftOff);
			rightArrow.setVisibility(leftOff[1] == 0 ? INVISIBLE : VISIBLE);
		}
	}

	@Override
	public final View getContainer()
	{
		return container;
	}

	@Override
	public final void setMargins(int[] margins)
	{
		// Margins apply to this view inside the container, in left, top, right, bottom order.
		containerLayoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
	}

	@Override
	public final void setWeight(float weight)
	{
		// Width 0 with a weight lets a LinearLayout parent share width by weight.
		itemLayoutParams.width = 0;
		itemLayoutParams.weight = weight;
	}

	@Override
	public final void setGravity(int gravity)
	{
		itemLayoutParams.gravity = gravity;
		this.gravity = gravity;
		// Also stored for items created afterwards.
		itemRow.setGravity(gravity);
	}

	@Override
	public final void setItemPadding(int[] padding)
	{
		// Values are copied, and this view itself takes the same padding.
		this.padding[0] = padding[0];
		this.padding[1] = padding[1];
		this.padding[2] = padding[2];
		this.padding[3] = padding[3];
		this.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
	}

	public final void setAutoScroll(boolean autoScroll)
	{
	}

	@Override
	public final void setItemText(String title, int row)
	{
		if (title == null || items == null)
		{
			return;
		}
		// Reaches the image through the row child's first child and replaces its source with
		// title.
		ImageItemView imgIV = (ImageItemView) ((LinearLayout) itemRow.getChildAt(row)).getChildAt(0);
		imgIV.setImageSource(title);
	}

	@Override
	public final void setItemsVisibility(int visibility)
	{
		itemRow.setVisibility(visibility);
	}

	@Override
	public final void setMaxItems(int maxItems)
	{
	}

	@Override
	public final void setStateListener(StateListener actionHandler)
	{
	}

	public final void setFocusedItem(int row)
	{
	}

	@Override
	public final void setSelectedDrawable(Skin color)
	{
		selectedBackground = color;
	}

	@Override
	public final void setNormalDrawable(Skin color)
	{
		normalBackground = color;
	}

	@Override
	public final void selectItem(int index)
	{
		// Out-of-range indexes are ignored; the old selection is cleared before the new one is
		// drawn.
		if (index >= 0 && index < items.size())
		{
			setItemSelected(selectedIndex, false);
			setItemSelected(index, true);
			selectedIndex = index;
			scrollIntoView(itemRow.getChildAt(index));
		}
	}

	@Override
	public final void setOnItemClickListener(View.OnClickListener listener)
	{
		clickListener = listener;
	}

	public final void onShow()
	{

	}

	@Override
	public final void highlightSelection(boolean reserveViews)
	{
		// With false, resets all unselected items to the normal background; with true, only
		// reapplies the selected background.
		int currSelected = selectedIndex;
		int len = items.size();
		if (!reserveViews)
		{
			for (int i = 0; i < len; i++)
			{
				if (i != currSelected)
				{
					setItemSelected(i, false);
				}
			}
		}
		if (reserveViews && currSelected != -1)
		{
			setItemSelected(selectedIndex, true);
		}
	}

	@Override
	public void removeAll()
	{
		// Loop through vector elements and clear the Images.
		for (ImageItemViewV2 item : items)
		{
			// Each item is cleaned before the vector and row are emptied.
			item.cleanup();
		}
		items.clear();
		itemRow.removeAllViews();
	}

	@Override
	public final void removeAt(int index)
	{
		if (items.elementAt(index) != null)
		{
			items.elementAt(index).cleanup();
		}
		items.removeElementAt(index);
		itemRow.removeViewAt(index);
	}

	final void setItemSelected(int index, boolean selected)
	{
		// Checks the index against items, then guards against a missing row child.
		if (index < 0 || index >= items.size())
		{
			return;
		}
		View itemView = itemRow.getChildAt(index);
		if (itemView == null)
		{
			return;
		}
		// A missing skin yields null, which clears the background.
		Drawable background = null;
		if (selected)
		{
			if (selectedBackground != null)
			{
				background = selectedBackground.getBackgroundDrawable();
			}
		}
		else
		{
			if (normalBackground != null)
			{
				background = normalBackground.getBackgroundDrawable();
			}
		}
		itemView.setBackgroundDrawable(background);
	}

	@Override
	public final void cleanup()
	{
		// Drops the arrow drawables, then releases every item.
		if (leftArrow != null)
		{
			leftArrow.setBackgroundDrawable(null);
		}
		if (rightArrow != null)
		{
			rightArrow.setBackgroundDrawable(null);
		}
		removeAll();
	}

	@Override
	public final void setItemHeight(int height)
	{
		float density = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels rounding to nearest: 101 at density 1.5 gives 151.5 + 0.5 = 152.
		itemHeight = (int) (height * density + 0.5f);

	}

	@Override
	public final void setItemWidth(int width)
	{
		float density = getContext().getResources().getDisplayMetrics().density;
		itemWidth = (int) (width * density + 0.5f);
	}

	public final void setItemDescription(String description)
	{
		itemDescription = description;
	}

	public final void setItemTitle(String title)
	{
		itemTitle = title;
	}

	public final void setAccessible(boolean accessible)
	{

	}

	@Override
	public final void setScrollListener(ScrollListener listener)
	{
		selectionListener = listener;
	}

	@Override
	public final void setFirstWrap(boolean on)
	{
		circularStart = on;
	}

	@Override
	public final void setLastWrap(boolean on)
	{
		circularEnd = on;
	}

	@Override
	public final void setArrowsVisible(boolean enable)
	{
		// Read by build and onScrollChanged, so it must be set before build.
		arrowsEnabled = enable;
	}

	@Override
	public final void setRightImage(String image)
	{
		rightArrowImage = image;
	}

	@Override
	public final void setLeftImage(String image)
	{
		leftArrowImage = image;
	}

	@Override
	public String getWidgetType()
	{
		return "KonyHScrollView2";
	}

	final void updateArrows()
	{
		if (leftArrow == null || rightArrow == null)
		{
			return;
		}
		// With two or more items at most one arrow is hidden, the right one at the last index,
		// otherwise the left at index 0.
		if (items.size() > 1)
		{
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);

			if (visibleIndex == items.size() - 1)
			{
				rightArrow.setVisibility(View.INVISIBLE);
			}
			else if (visibleIndex == 0)
			{
				leftArrow.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setSpacing(int spacing)
	{
		// Only the left margin changes; the other three stay 0.
		if (this.spacing != null)
		{
			this.spacing[0] = spacing;
		}
		else
		{
			this.spacing = new int[] { spacing, 0, 0, 0 };
		}
	}

	@Override
	public void setFocus()
	{
		// Focusable in touch mode is enabled just for requestFocus, then switched off again.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);

	}

	@Override
	public void refresh()
	{

	}

	@Override
	public void setHeight(int height)
	{
		// Applied to the row when build attaches it.
		itemLayoutParams.height = height;
	}

	@Override
	public void setWidth(int width)
	{
		itemLayoutParams.width = width;
	}

	@Override
	public void insertItem(String text, int index, String URL)
	{
		if (text == null)
		{
			return;
		}
		View itemView = createItemView(text);
		// Moves the item that createItemView appended to index. Example: items A, B, C with D
		// inserted at 1 become A, B, C, D, then A, D, B, C, matching the row.
		items.insertElementAt(items.remove(items.size() - 1), index);
		itemRow.addView(itemView, index);

	}

	public void setLabel(String label)
	{

	}

	@Override
	public void setHint(String hint)
	{

	}

	@Override
	public void setTooltip(String tooltip)
	{

	}

	public void setItemMode(int mode)
	{
		// 1 aligns to start, 3 to end, 2 centers; only items created afterwards are affected.
		itemMode = mode;
	}
}
