/*
 * Builds a horizontally scrolling strip of image items, optionally flanked by left and right arrow
 * images, all placed inside a RelativeLayout that getContainer hands out as the widget's outer
 * view. Setters store configuration such as padding, spacing, item size, fonts, skins and arrow
 * images; addItem reads these values when each item is created, and build reads the arrow settings
 * once. The items Vector and the children of itemContainer are kept index-aligned, so every add
 * and remove touches both. Selection swaps each item's background between the normal and selected
 * skins, then scrolls the chosen item into view while allowing for arrow widths.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import java.util.Vector;

public final class HScrollStrip extends HorizontalScrollView implements ContainerWidget, Selectable, ItemStripControl {

	/**
	 * Index i here matches child i of itemContainer, because addItem, removeAt and removeAll
	 * change both lists together.
	 */
	Vector<ImageItemView> items = new Vector<ImageItemView>();

	View.OnClickListener externalClickListener;
	private Skin normalDrawable;
	private Skin selectedDrawable;
	private RelativeLayout rootLayout;
	LinearLayout itemContainer;
	private int[] padding = new int[4];
	private boolean built = false;
	private LinearLayout.LayoutParams itemLayoutParams;
	private RelativeLayout.LayoutParams rootLayoutParams;
	private String fontStyle;
	private String fontName;
	ScrollListener scrollListener;
	boolean firstWrap;
	boolean lastWrap;
	boolean arrowsVisible = false;
	private String rightImage;
	private String leftImage;
	private ImageView leftArrow;
	private ImageView rightArrow;

	// Pointer to keep track of current element in view
	int scrollIndex = 0;
	private int gravity = Gravity.CENTER;
	/**
	 * A value of -1 means nothing is selected; selectItem sets it and highlightSelection reads it.
	 */
	int selectedIndex = -1;
	/**
	 * Zero means unset; addItem replaces zero with WRAP_CONTENT, and setItemWidth or setItemHeight
	 * can still override that for later items.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;
	private boolean ready = false;
	/**
	 * Stays null until setSpacing is called; only entry 0 is ever set to a nonzero value.
	 */
	private int[] spacing = null;

	/**
	 * One listener instance is shared by every item's container view.
	 */
	private OnClickListener itemClickHandler = new ItemClickListener(this);

	/**
	 * The root layout and item container are created here but not linked to each other until build
	 * runs.
	 */
	public HScrollStrip(Context context) {
		super(context);
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		itemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		rootLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(true);
		setMeasureAllChildren(false);
	}

	/**
	 * If the view's left edge is exactly flush with the left arrow, no scroll happens even when
	 * the view overflows on the right, so its left side is never pushed under the arrow. For
	 * example, a view at x=10 with a 40 px left arrow gives offsets[0]=-30, and the strip scrolls
	 * 30 px left.
	 */
	final void scrollToView(View view) {
		// Compute how much arrows overlap and take that
		// into consideration
		int offsets[] = new int[2];
		computeArrowOffsets(view, offsets);

		if (offsets[0] == 0 && offsets[1] > 0) {
			return;
		}
		if (offsets[0] < 0) {
			this.smoothScrollBy(offsets[0], 0);
		} else if (offsets[1] > 0) {
			this.smoothScrollBy(offsets[1], 0);
		}
	}

	/**
	 * Uses screen coordinates. offsets[0] is how far the view's left edge sits past the left
	 * arrow, where a negative value means hidden. offsets[1] is how far the right edge plus the
	 * right arrow width extends beyond the visible frame. Example: x=300, width 100, arrow 40,
	 * frame right 420 gives offsets[1]=20.
	 */
	private void computeArrowOffsets(View view, int offsets[]) {
		int itemsPos[] = new int[2];
		view.getLocationOnScreen(itemsPos);
		Rect visibleFrame = new Rect();
		view.getWindowVisibleDisplayFrame(visibleFrame);
		int arrowLeftWidth = 0;
		int arrowRightWidth = 0;
		// Arrow widths count only under the same condition that makes build create the arrows;
		// otherwise leftArrow and rightArrow would be null.
		if (arrowsVisible && KonyMain.mSDKVersion > 3) {
			arrowLeftWidth = leftArrow.getWidth();
			arrowRightWidth = rightArrow.getWidth();
		}
		offsets[0] = itemsPos[0] - arrowLeftWidth;
		offsets[1] = itemsPos[0] + view.getWidth() + arrowRightWidth
				- visibleFrame.right;
	}

	@Override
	public final void build() {
		if (built) {
			return;
		}

		// This is the same object as rootLayoutParams, so margins from setMargins apply to the
		// strip inside rootLayout. The RIGHT_OF and LEFT_OF rules use ids 220 and 222, which are
		// given to the arrows below, placing the strip between them.
		RelativeLayout.LayoutParams scrollParams = rootLayoutParams;
		if (arrowsVisible && KonyMain.mSDKVersion > 3) {
			scrollParams.addRule(RelativeLayout.CENTER_VERTICAL);
			scrollParams.addRule(RelativeLayout.RIGHT_OF, 220);
			scrollParams.addRule(RelativeLayout.LEFT_OF, 222);
			// Create layout params for left arrow
			RelativeLayout.LayoutParams leftArrowParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftArrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);

			leftArrow = new ImageView(this.getContext());
			leftArrow.setId(220);
			leftArrow.setClickable(true);
			leftArrow.setContentDescription("Previous");
			String leftArrowName = leftImage;
			// A name set by setLeftImage takes precedence; otherwise the default left arrow image
			// is used.
			if (leftArrowName == null) {
				leftArrowName = "ic_himagestrip_left.png";
			}
			Drawable leftArrowDrable = Skin.loadDrawable(leftArrowName);
			leftArrow.setBackgroundDrawable(leftArrowDrable);
			leftArrow.setLayoutParams(leftArrowParams);
			leftArrow.setOnClickListener(new PrevClickListener(this));
			// Create layout params for right arrow
			RelativeLayout.LayoutParams rightArrowParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rightArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightArrow = new ImageView(this.getContext());
			rightArrow.setId(222);
			rightArrow.setClickable(true);
			rightArrow.setContentDescription("Next");
			String rightArrowImageName = rightImage;
			if (rightArrowImageName == null) {
				rightArrowImageName = "ic_himagestrip_right.png";
			}
			Drawable rightArrowDrable = Skin.loadDrawable(rightArrowImageName);
			rightArrow.setBackgroundDrawable(rightArrowDrable);
			rightArrow.setLayoutParams(rightArrowParams);
			rightArrow.setOnClickListener(new NextClickListener(this));
		}

		itemContainer.setLayoutParams(itemLayoutParams);
		// HorizontalScrollView accepts a single child, so all items live in itemContainer.
		this.addView(itemContainer);
		// Gives every item except the selected one the normal skin background.
		highlightSelection(false);
		// The strip becomes a child of rootLayout, which is why callers must attach getContainer()
		// instead of this view.
		rootLayout.addView(this, scrollParams);
		if (arrowsVisible && KonyMain.mSDKVersion > 3) {
			rootLayout.addView(leftArrow);
			rootLayout.addView(rightArrow);
		}

		updateArrows();

		// Later calls to build return immediately, so setting arrowsVisible or arrow images after
		// the first build has no effect.
		built = true;
	}

	@Override
	public final void addItem(String itemname, String skinstr) {
		ImageItemView view = new ImageItemView(this.getContext());
		view.setImageSource(itemname);
		if (fontStyle != null) {
			view.setTextStyle(fontStyle);
		}
		if (fontName != null) {
			view.setFontName(fontName);
		}
		view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		// The child count is read before this item is added, so spacing margins go only on the
		// second and later items and the first item has no leading gap.
		if (itemContainer != null && itemContainer.getChildCount() != 0
				&& spacing != null) {
			view.setItemMargins(spacing);
		}
		view.setGravity(gravity);
		view.build();
		if (itemHeight == 0) {
			itemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		}

		if (itemWidth == 0) {
			itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
				itemHeight));
		view.setFocusable(true);
		view.setState(true, true);
		view.setAdjustViewBounds(true);
		// The ImageItemView goes into items, while its container view is what gets added to the
		// layout and receives the click handler.
		items.add(view);
		View actualItem = view.getContainer();
		actualItem.setClickable(true);
		actualItem.setOnClickListener(itemClickHandler);
		itemContainer.addView(actualItem);
	}

	@Override
	protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (arrowsVisible && KonyMain.mSDKVersion > 3) {
			// With zero or one child there is nothing to scroll past, so arrow visibility is left
			// unchanged.
			if (itemContainer.getChildCount() <= 1) {
				return;
			}
			View leftItem = itemContainer.getChildAt(0);
			View rightItem = itemContainer.getChildAt(itemContainer
					.getChildCount() - 1);

			int offsets[] = new int[2];
			computeArrowOffsets(leftItem, offsets);
			// An arrow is hidden only when its end item's edge sits exactly at the offset-zero
			// position; any other offset shows it.
			leftArrow.setVisibility((offsets[0] == 0) ? INVISIBLE : VISIBLE);
			computeArrowOffsets(rightItem, offsets);
			rightArrow.setVisibility((offsets[1] == 0) ? INVISIBLE : VISIBLE);
		}
	}

	@Override
	public final View getContainer() {
		return rootLayout;
	}

	@Override
	public final void setMargins(int[] margins) {
		// The array order is left, top, right, bottom, and at least four entries are required.
		int l = margins[0];
		int t = margins[1];
		int r = margins[2];
		int b = margins[3];
		rootLayoutParams.setMargins(l, t, r, b);
	}

	@Override
	public final void setWeight(float weight) {
		// Zero width plus weight is the LinearLayout weight pattern; these params reach
		// itemContainer only when build runs.
		itemLayoutParams.width = 0;
		itemLayoutParams.weight = weight;
	}

	/**
	 * The stored gravity is also applied to each item created afterwards by addItem.
	 */
	@Override
	public final void setGravity(int gravityval) {
		// Not setting gravity for root layout

		itemLayoutParams.gravity = gravityval;

		// Saving the gravity value
		gravity = gravityval;

		itemContainer.setGravity(gravityval);
	}

	@Override
	public final void setItemPadding(int[] padding) {
		this.padding[0] = padding[0];
		this.padding[1] = padding[1];
		this.padding[2] = padding[2];
		this.padding[3] = padding[3];
		this.setPadding(this.padding[0], this.padding[1], this.padding[2],
				this.padding[3]);
	}

	@Override
	public final void setItemText(String itemText, int index) {
		if (itemText == null) {
			return;
		}
		if (items != null) {
			LinearLayout wrapper = (LinearLayout) itemContainer.getChildAt(index);
			ImageItemView view = (ImageItemView) wrapper.getChildAt(0);
			view.setImageSource(itemText);
		}
	}

	@Override
	public final void setItemsVisibility(int visibility) {
		itemContainer.setVisibility(visibility);
	}

	@Override
	public final void setSelectedDrawable(Skin selectDrawable) {
		this.selectedDrawable = selectDrawable;
	}

	@Override
	public final void setNormalDrawable(Skin mormalDrawable) {
		this.normalDrawable = mormalDrawable;
	}

	/**
	 * Clearing the previous selection is harmless when selectedIndex is -1, because
	 * setItemSelected ignores out-of-range positions.
	 */
	@Override
	public final void selectItem(int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}

		// Select the index parameter
		setItemSelected(selectedIndex, false);
		setItemSelected(index, true);

		selectedIndex = index;
		scrollToView(itemContainer.getChildAt(index));
	}

	@Override
	public final void setOnItemClickListener(OnClickListener listener) {
		externalClickListener = listener;
	}

	/**
	 * With false, every item except the selected one gets the normal skin, and the selected item
	 * is left untouched. With true, only the selected item gets the selected skin.
	 */
	@Override
	public final void highlightSelection(boolean highlight) {
		int lastSelectedIndex = selectedIndex;

		int count = items.size();
		if (!highlight) {
			for (int i = 0; i < count; i++) {
				if (i != lastSelectedIndex) {
					setItemSelected(i, false);
				}
			}
		}
		if (highlight && lastSelectedIndex != -1) {
			setItemSelected(selectedIndex, true);
		}
	}

	@Override
	public final void removeAll() {
		for (ImageItemView item : items) {
			item.cleanup();
		}

		items.clear();
		itemContainer.removeAllViews();
	}

	@Override
	public final void removeAt(int index) {
		if (items.elementAt(index) != null) {
			items.elementAt(index).cleanup();
		}
		items.removeElementAt(index);
		itemContainer.removeViewAt(index);
	}

	/**
	 * A missing skin for the requested state sets a null background, which clears any existing
	 * one.
	 */
	final void setItemSelected(int pos, boolean skin) {
		if (pos < 0 || pos >= items.size()) {
			return;
		}
		View itemToBeSelected = itemContainer.getChildAt(pos);
		if (itemToBeSelected == null) {
			return;
		}
		Drawable drawable = null;
		if (skin) {
			Skin selectedskin = selectedDrawable;
			if (selectedskin != null) {
				drawable = selectedskin.getBackgroundDrawable();
			}
		} else {
			Skin normalskin = normalDrawable;
			if (normalskin != null) {
				drawable = normalskin.getBackgroundDrawable();
			}
		}
		itemToBeSelected.setBackgroundDrawable(drawable);
	}

	@Override
	public final void setFocus() {
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);
	}

	@Override
	public final void setTooltip(String tooltipText) {
	}

	public final void setTextSizeValue(int size) {
	}

	@Override
	public final void setStateListener(StateListener listener) {
	}

	public final void setVisibleState(boolean visibility) {
	}

	public final void setEnabledState(boolean enabled) {
	}

	@Override
	public final void setHeight(int value) {
	}

	@Override
	public final void setWidth(int value) {
	}

	@Override
	public final void setHint(String hint) {
	}

	public final void setDescription(String contDesc) {
	}

	@Override
	public final void setMaxItems(int maxItems) {
	}

	@Override
	public final void insertItem(String skinstr, int index, String attr) {
	}

	public final void clearItems() {
	}

	@Override
	public final String getWidgetType() {
		return "KonyHScrollView";
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void cleanup() {
		if (leftArrow != null) {
			leftArrow.setBackgroundDrawable(null);
		}
		if (rightArrow != null) {
			rightArrow.setBackgroundDrawable(null);
		}
		this.removeAll();
	}

	public final void setAlignment(int value) {
	}

	@Override
	public final void setItemHeight(int value) {
		Context context = this.getContext();
		float scale = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) ((value * scale) + 0.5f);
	}

	@Override
	public final void setItemWidth(int value) {
		Context context = this.getContext();
		float scale = context.getResources().getDisplayMetrics().density;
		itemWidth = (int) ((value * scale) + 0.5f);
	}

	public final void setFontName(String fontname) {
		fontName = fontname;
	}

	public final void setFontStyle(String fontstyle) {
		fontStyle = fontstyle;
	}

	@Override
	public final void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public final void setFirstWrap(boolean value) {
		firstWrap = value;
	}

	@Override
	public final void setLastWrap(boolean value) {
		lastWrap = value;
	}

	@Override
	public final void setArrowsVisible(boolean value) {
		arrowsVisible = value;
	}

	@Override
	public final void setRightImage(String imageName) {
		rightImage = imageName;
	}

	@Override
	public final void setLeftImage(String imageName) {
		leftImage = imageName;
	}

	/**
	 * The arrows exist only after build has run with arrows enabled. Example: with 3 items,
	 * scrollIndex 0 hides the left arrow and scrollIndex 2 hides the right one; with one item or
	 * none, both are hidden.
	 */
	final void updateArrows() {
		if (leftArrow == null || rightArrow == null) {
			return;
		}
		if (items.size() > 1) {
			leftArrow.setVisibility(VISIBLE);
			rightArrow.setVisibility(VISIBLE);
			if (scrollIndex == items.size() - 1) {
				rightArrow.setVisibility(INVISIBLE);
			} else if (scrollIndex == 0) {
				leftArrow.setVisibility(INVISIBLE);
			}
		} else {
			leftArrow.setVisibility(INVISIBLE);
			rightArrow.setVisibility(INVISIBLE);
		}
	}

	@Override
	public final void setSpacing(int value) {
		if (spacing != null) {
			spacing[0] = value;
		} else {
			spacing = new int[4];
			spacing[0] = value;
			spacing[1] = 0;
			spacing[2] = 0;
			spacing[3] = 0;
		}

	}
}
