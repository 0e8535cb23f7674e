/*
 * A ListView that keeps section titles keyed by each section's first adapter position and draws a
 * pinned header above the rows, showing the title of the section at the top. setDataAdapter
 * installs a SectionAdapter and gives it the item click dispatcher, and applyStyle configures
 * margins, background, selector and the scroll listener once. showStickyHeader creates the header;
 * onMeasure and onLayout size it, updateStickyHeader positions and titles it, and dispatchDraw
 * paints it only while stickyHeaderVisible is set. The selection lives in selectedPosition and is
 * reapplied when the view is attached, if restoreSelection allows. The section lookups walk
 * sectionTitles in insertion order, so titles must be added in ascending position order.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.recycler.RoundedDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

public final class KonySegUIDockListView extends ListView implements SectionIndexer, ContainerWidget, SegmentSkinnable, SegmentSelectable {
	private SectionAdapter adapter;
	DockListener listener;
	/**
	 * -1 means nothing is selected; onAttachedToWindow restores a selection only when this is zero
	 * or more.
	 */
	int selectedPosition = -1;
	/**
	 * Holds at most four padding values, copied in by setPaddingValues.
	 */
	private int[] padding = new int[4];
	private Skin selectorStyle;
	private Skin backgroundStyle;
	private Skin footerStyle;
	private Skin headerStyle;	
	private Skin itemStyle;
	/**
	 * Set by the first applyStyle call, so later calls return at once.
	 */
	private boolean initialized = false;
    private Drawable defaultSelector;
	private View stickyHeader;
	private int stickyHeaderWidth;
	private int stickyHeaderHeight;
	private boolean stickyHeaderVisible;
	private ItemClickListener itemClickListener = new ItemClickDispatcher(this);
	/**
	 * While this is above zero, onLayout does not update the sticky header and setDataAdapter
	 * hides it.
	 */
	int headerOffset = 0;
	/**
	 * Insertion-ordered map from a section's first position to its title; getPositionForSection
	 * and getSectionForPosition depend on that order being ascending.
	 */
	private LinkedHashMap<Integer, String> sectionTitles = new LinkedHashMap<Integer, String>();
	/**
	 * Default 2 px on every side; setMargins overrides only the nonzero entries, and applyStyle
	 * installs these params.
	 */
	private LinearLayout.LayoutParams marginParams;
	private AbsListView.OnScrollListener scrollListener = new ScrollDispatcher(this);
	private boolean restoreSelection = true;

	static {
		Skin.dpToPx(10);
	}
	
	public KonySegUIDockListView(Context context) {
		super(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setClipChildren(false);
		// 320 dp converted to pixels.
		setMinimumHeight(Skin.dpToPx(320));
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		// A transparent cache color hint stops the list from filling its background with a solid
		// color while it scrolls.
		setCacheColorHint(Color.TRANSPARENT);		
		marginParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		marginParams.bottomMargin = 2;
		marginParams.rightMargin = 2;
		marginParams.topMargin = 2;
		marginParams.leftMargin = 2;
	}

	public final void setDataAdapter(Object data) {
		// Any object that is not a SectionAdapter throws ClassCastException here.
		adapter = (SectionAdapter) data;
		// The click listener is attached before the adapter reaches the list.
		adapter.setItemClickListener(itemClickListener);
		if (headerOffset > 0 && stickyHeader != null) {
			stickyHeader.setVisibility(View.GONE);
		}
		super.setAdapter(adapter);
	}

	@Override
	public final void setListener(DockListener listener) {
		this.listener = listener;
	}

	public final void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final int getSelectedPosition() {
		return selectedPosition;
	}
	
	@Override
	public final void setSelectedPosition(int index) {
		if (index < 0) return;
		// Negative indexes are rejected; with an adapter, only indexes greater than its count are
		// rejected, and with no adapter any non-negative index passes.
		if (adapter != null && index > adapter.getCount()) return;		
		selectPosition(index);
		selectedPosition = index;
	}

	@Override
	public final void applyStyle() {
		if (initialized) {
			return;
		} else {
			// Replaces the full-size params set in the constructor with the margin params.
			setLayoutParams(marginParams);
			setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
			// The platform selector is saved before the skin selector replaces it, and
			// getDefaultSelector returns it.
			defaultSelector = getSelector();
			if (selectorStyle != null) {
				setSelector(selectorStyle.getBackgroundDrawable());
			}
			// Scroll callbacks begin here; hideStickyHeader removes this listener again.
			setOnScrollListener(scrollListener);
			initialized = true;
		}		
	}
	
	public final void cleanup() {
		// Clearing titles also drops the sticky header and its scroll listener.
		clearSectionTitles();
		setOnItemClickListener(null);
		setOnItemSelectedListener(null);
		setOnFocusChangeListener(null);
		clearDisappearingChildren();
	}
	
	@Override
	public final void setVisibilityState(int visible) {
		setVisibility(visible);
	}
	
	public final void setFocus() {
		// Focusable-in-touch-mode is switched on only long enough for requestFocus to succeed in
		// touch mode.
		setFocusableInTouchMode(true);
		requestFocus();
        setFocusableInTouchMode(false);
	}

	@Override
	public final void setMargins(int[] pageMargins) {
		for (int i = 0; i < pageMargins.length; i++) {
			KonyApplication.getLogger().log(0, "KonySegUIDockListView", "PageView margin = " + pageMargins[i]);
		}
		// Entries run left, top, right, bottom, and a zero keeps the current margin; an array
		// shorter than four throws ArrayIndexOutOfBoundsException.
		if (pageMargins[0] != 0) {
			marginParams.leftMargin = pageMargins[0];
		}
		if (pageMargins[1] != 0) {
			marginParams.topMargin = pageMargins[1];
		}
		if (pageMargins[2] != 0) {
			marginParams.rightMargin = pageMargins[2];
		}
		if (pageMargins[3] != 0) {
			marginParams.bottomMargin = pageMargins[3];
		}
    }

	@Override
	public final void setPaddingValues(int[] padding) {
		int len = padding.length;
		// Entries past the fourth throw ArrayIndexOutOfBoundsException, and a shorter array leaves
		// the remaining values unchanged.
		for (int i = 0; i < len; i++) {
			this.padding[i] = padding[i];
		}
	}

	@Override
	public final void setSelectorStyle(Skin selectorStyle) {
		this.selectorStyle = selectorStyle;
	}

	@Override
	public final void setBackgroundStyle(Skin style) {
		backgroundStyle = style;
	}

	public final Skin getBackgroundStyle() {
		return backgroundStyle;
	}
	
	public final Skin getSelectorStyle() {
		return selectorStyle;
	}

	public final Skin getFooterStyle() {
		return footerStyle;
	}
	
	public final Drawable getDefaultSelector() {
		return defaultSelector;
	}
	
	@Override
	public final void setHeaderStyle(Skin headerStyle) {
		this.headerStyle = headerStyle;
	}
	
	@Override
	public final void setSectionStyle(Skin style) {
		this.footerStyle = style;
	}
	
	@Override
	public final void setDividerColorAndHeight(int height, int color) {
		setDivider(new ColorDrawable(color));
		// The height is given in dp and converted to pixels.
		setDividerHeight(Skin.dpToPx(height));
	}
	
	@Override
	public final void setItemStyle(Skin style) {
		itemStyle = style;
	}

	public final Skin getItemStyle() {
		return itemStyle;
	}
	
	@Override
	public final void setSelectedFromView(View v) {
		// The view's tag must be an ItemHolder; any other tag throws ClassCastException and a null
		// tag throws NullPointerException.
		SectionAdapter.ItemHolder holder = (SectionAdapter.ItemHolder) v.getTag();
		selectedPosition = holder.position;
	}
	
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (stickyHeader != null) {
			// The header is measured with the list's own specs, so its width follows the list's
			// width.
			measureChild(stickyHeader, widthMeasureSpec, heightMeasureSpec);
			stickyHeaderWidth = stickyHeader.getMeasuredWidth();
			stickyHeaderHeight = stickyHeader.getMeasuredHeight();
		}
	}
	
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (stickyHeader != null) {
			// The header is pinned at the top left; updateStickyHeader may then shift it upward.
			stickyHeader.layout(0, 0, stickyHeaderWidth, stickyHeaderHeight);
			if (headerOffset <= 0) {
				updateStickyHeader(getFirstVisiblePosition());
			}
		}
	}

	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the header covers the top rows.
		if (stickyHeaderVisible && stickyHeader != null) {
			drawChild(canvas, stickyHeader, getDrawingTime());
		}
	}

	@Override
	public final void setHorizontalScrollable(boolean horizontal) {
	}

	@Override
	public final void setFlingEnabled(boolean b) {
	}
	
	@Override
	public final View getContentView() {
		return this;
	}
	
	@Override
	public final void setSmoothScroll(boolean b) {
	}

	@Override
	public final View getEmptyView() {
		return null;
	}
	
	@Override
	public final void resetContent() {
	}
	
	@Override
	public final void refreshContent() {
	}

	/**
	 * Treats the argument as a position and returns the key of the last section starting at or
	 * before it. With keys 0, 5, 12, an argument of 7 passes 0 and 5 and stops at 12, returning 5;
	 * 20 returns 12, and an empty map returns 0.
	 */
	public final int getPositionForSection(int sectionIndex) {
		int lastIndex = 0;
		Set<Integer> sections = sectionTitles.keySet();
		for (Integer index: sections) {
			if (sectionIndex == index) {
				return index;
			} else if (sectionIndex < index) {
				return lastIndex;
			}
			lastIndex = index;
		}
		return lastIndex;
	}

	/**
	 * Returns the insertion index of the section holding the position, -1 when it lies before the
	 * first key, and 0 when there are no sections. With keys 0, 5, 12, position 7 returns 1 and
	 * position 12 returns 2.
	 */
	public final int getSectionForPosition(int position) {
		Set<Integer> sectionSet = sectionTitles.keySet();
		int setSize = sectionSet.size();
		if (setSize <= 0) {
			return 0;
		}
		Integer[] sections = sectionSet.toArray(new Integer[setSize]);
		int max = setSize - 1;
		for (int i = 0; i < max; i++) {
			if (position >= sections[i] && (position < sections[i + 1])) {
				return i;
			}
		}
		if (position >= sections[max]) {
			return max;
		}
		return -1;
	}

	@Override
	public final void addSectionTitle(String title, int position) {
		// Reusing a position replaces its title and keeps its place in the iteration order.
		sectionTitles.put(position, title);
	}

	// Moves the positions of all sections after index sec by delta; in mode 1 a positive delta is applied as a removal.
	public final void shiftSectionTitles(int sec, int delta, int sectionMode) {
		if (sectionTitles.size() <= 0) {
			return;
		}
		if (sectionMode == 1) {
			// In mode 1, a delta of 3 becomes -3, and zero or negative deltas become 0, so nothing
			// moves.
			delta = delta > 0 ? -delta : 0;
		}
		Set<Entry<Integer, String>> sectionSet = sectionTitles.entrySet();
		int setSize = sectionSet.size();
		if (setSize <= 0) {
			return;
		}
		// The entries are copied out because the entry set is a live view of the map that is
		// cleared next.
		Entry<Integer, String>[] sections = new Entry[setSize];
		sectionSet.toArray(sections);
		sectionTitles.clear();
		for (int i = 0; i < setSize; i++) {
			// sec is an insertion index, not a position. With keys 0, 5, 12, sec 0 and delta 2,
			// the keys become 0, 7, 14.
			if (i >= (sec + 1)) {
				sectionTitles.put(sections[i].getKey() + delta, sections[i].getValue());
			} else {
				sectionTitles.put(sections[i].getKey(), sections[i].getValue());
			}
		}
	}

	public final String getSectionTitle(int position) {
		// Returns null when there are no sections, because the lookup then asks for key 0.
		int sect = getPositionForSection(position);
		return sectionTitles.get(sect);
	}

	public final boolean hasSection(int position) {
		Set<Integer> sections = sectionTitles.keySet();
		return sections.contains(position);
	}

	public final void clearSectionTitles() {
		if (sectionTitles != null) {
			sectionTitles.clear();
		}
		// Hiding the header also removes the scroll listener.
		hideStickyHeader();
	}

	public final int getHeaderCount() {
		int size = 0;
		if (sectionTitles != null) {
			size =  sectionTitles.size();
		}
		return size;
	}

	public final void setHeaderOffset(int offset) {
		headerOffset = offset;
	}

	public final void showStickyHeader() {
		// Each call builds a fresh header with the current headerStyle, so setHeaderStyle has to
		// come first.
		stickyHeader = new HeaderView(KonyMain.getAppContext());
		((HeaderView)stickyHeader).applyHeaderStyle(headerStyle);
		if (stickyHeader != null) {
			setFadingEdgeLength(0);
		}
		setOnScrollListener(scrollListener);
	}
	
	public final void hideStickyHeader() {
		stickyHeader = null;
		// Removing the listener also stops the scroll callbacks registered by applyStyle.
		setOnScrollListener(null);
	}

	public final void updateStickyHeader(int firstVisibleItem) {
		if (stickyHeader == null) {
	        return;
	    } 
		// With no sections the header stays hidden.
		if (firstVisibleItem < 0 || sectionTitles.size() <= 0) {
			stickyHeaderVisible = false;
			return;
		} 
		// The lookups use the row after the first visible one. With keys 0, 5, 12 and first
		// visible row 4, row 5 starts section 1, giving state 2 with section 0's title. With row 6
		// the check uses 7, which is not a section start, giving state 1 with the title for key 5.
		firstVisibleItem = firstVisibleItem + 1;
		int pinnedHeaderState = 0;
		if (firstVisibleItem < 0 || getCount() == 0) {
            pinnedHeaderState = 0; // invisible
        } else {
            final int section = getSectionForPosition(firstVisibleItem);
            // A row before the first key returns -1, leaving state 0, so the header is hidden.
            if (section != -1) {
            	int i = 0;
            	int sectionPosition = -1;
            	Set<Integer> entries = sectionTitles.keySet();
        		// Walks the keys to the section-th one to get that section's start position.
        		for (Integer entry : entries) {
        			if (i == section) {
        				sectionPosition = entry;
        				break;
        			}
        			i++;
        		}
                if (sectionPosition != -1 && (firstVisibleItem == sectionPosition)) {
                    pinnedHeaderState = 2; // pushing or visible
                } else {
                    pinnedHeaderState = 1; // visible
                }
            }
        }
		if (pinnedHeaderState == 0) {
            stickyHeaderVisible = false;
        } else if (pinnedHeaderState == 1) {
        	// Position the pinned header item at the top of the Pinned Section.
        	setHeaderTitle(stickyHeader, sectionTitles.get(getPositionForSection(firstVisibleItem - 1)));
            // Layout is redone only when the header has moved.
            if (stickyHeader.getTop() != 0) {
                stickyHeader.layout(0, 0, stickyHeaderWidth, stickyHeaderHeight);
            }
            stickyHeaderVisible = true;
        } else if (pinnedHeaderState == 2) {
            // Position the pinned header item directly above next section's first row.
            final View firstVisibleChild = getChildAt(0);
            // With no child views, the visibility flag keeps its previous value.
            if (firstVisibleChild != null) {
                final int bottom = firstVisibleChild.getBottom();
                final int sectionHeaderHeight = stickyHeader.getHeight();
                int y;
                // Pushes the header up as the next section arrives. A first-row bottom of 30 px
                // with a 48 px header gives y = -18; a bottom of 48 or more keeps y at 0.
                if (bottom < sectionHeaderHeight) {
                    y = (bottom - sectionHeaderHeight);
                } else {
                    y = 0;
                }
                // Set the title when it is found to be transitioning.
                setHeaderTitle(stickyHeader, sectionTitles.get(getPositionForSection(firstVisibleItem - 1)));
                // Check to avoid unnecessary layout() calls.
                if (stickyHeader.getTop() != y) {
                    stickyHeader.layout(0, y, stickyHeaderWidth, stickyHeaderHeight + y);
                }
                stickyHeaderVisible = true;
            }
        }
	}

	public final View createHeaderView() {
		// A separate header instance, styled like the sticky one, for use inside rows.
		HeaderView header = new HeaderView(KonyMain.getAppContext());
		header.applyHeaderStyle(headerStyle);		
		return header;
	}

	@Override
	public final void setAnimationListener(SelectionListener listener) {
	}

	/**
	 * The view must be a HeaderView, or the cast throws ClassCastException.
	 */
	private static void setHeaderTitle(View header, String title) {
		((HeaderView)header).setTitle(title);	
	}

	public final static void setViewTitle(View header, String title) {
		((HeaderView)header).setTitle(title);	
	}

	@Override
	public final void setTextAlignment(String align) {
	}

	@Override
	public final void setTextStyle(String str) {
	}
	
	@Override
	public final void setEnabledState(boolean enabled) {
	}	
	
	@Override
	public final void setEnabledPair(boolean left, boolean right) {
	}
	
	@Override
	public final void setCachePadding(int[] stretch) {
	}

	@Override
	public final String getWidgetType() {
		return "KonySegUIDockListView";
	}

	@Override
	public final void setScrollPosition(int pageId, int sectionId) {
	}
	
	@Override
	public final void onBindItem(View convertView, int position, int section, WidgetState state) {
	}
	
	@Override
	public final View[] getChildViews() {
		return null;
	}

	@Override
	public final void onBindHeader(View holder, int sectionPosition, WidgetState state) {
	}

	@Override
	public final int[] getSectionBounds() {
		return null;
	}

	public final Object[] getSections() {
		return null;
	}
	
	public final void setMode(int mode) {
	}
	
	@Override
	public final void onPause() {
	}

	@Override
	public final void onResume() {
	}
	
	@Override
	public final void setRestoreSelection(boolean b) {
		restoreSelection = b;
	}

	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reapplies the stored selection each time the view returns to a window.
		if (restoreSelection && selectedPosition >= 0) {
			selectPosition(selectedPosition);
		}
	}
	

	private void selectPosition(int selectedPosition) {
		// requestFocusFromTouch leaves touch mode so the selection can show.
		requestFocusFromTouch();
		// With no sections the row goes to the top; with sections it is placed the header's height
		// lower, so the pinned header does not cover it.
		if (sectionTitles.size() <= 0) {
			setSelection(selectedPosition);
		}
		else {
			setSelectionFromTop(selectedPosition, stickyHeaderHeight);
		}
	}

	/**
	 * Base for adapters passed to setDataAdapter; it carries the click listener the list installs.
	 */
	abstract static class SectionAdapter extends BaseAdapter {

		protected ItemClickListener itemClickListener;

		public final void setItemClickListener(ItemClickListener listener) {
			itemClickListener = listener;
		}

		/**
		 * The tag object that setSelectedFromView reads to learn a row's position.
		 */
		class ItemHolder {
			protected int position;
		}
	}

	/**
	 * A LinearLayout with one vertically centered TextView, used as the sticky header and by
	 * createHeaderView.
	 */
	final class HeaderView extends LinearLayout {
		private TextView titleView;
		private RoundedDrawable backgroundDrawable;

		public HeaderView(Context context) {
			super(context);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleView = new TextView(context);
			titleView.setLayoutParams(params);
			setLayoutParams(params);
			addView(titleView);
			setGravity(Gravity.CENTER_VERTICAL);
		}

		final void setTitle(String title) {
			titleView.setText(title);
		}

		final void applyHeaderStyle(Skin headerStyle) {
			// With a skin, its text style is applied and its background is kept only if it is a
			// RoundedDrawable, otherwise the background is cleared. Without a skin, the title is
			// 10 dp bold sans-serif white text on a blue rounded background.
			if (headerStyle != null) {
				if (titleView != null) {
					titleView.setBackgroundColor(Color.TRANSPARENT);
					headerStyle.applyTo(titleView);
				}
				
				Drawable roundDrawable = headerStyle.getBackgroundDrawable();
				if(roundDrawable instanceof RoundedDrawable)
				{
					backgroundDrawable = (RoundedDrawable)roundDrawable;
				}
				else
				{
					backgroundDrawable = null;
				}
				
			} else if (titleView != null) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Skin.dpToPx(10));
				titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);	
				titleView.setTextColor(Color.WHITE);
				int defColor = Color.BLUE;
				backgroundDrawable = new RoundedDrawable(defColor);
			}
			setBackgroundDrawable(backgroundDrawable);
		}
	}

	/**
	 * A full-width, wrap-content-height LinearLayout with fields for a header and a content view.
	 */
	final class HeaderHolder extends LinearLayout {
		private LayoutParams layoutParams;
		HeaderView header;
		View contentView;
		public HeaderHolder(Context context) {
			super(context);
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Receives an adapter position when an item is clicked.
	 */
	interface ItemClickListener {
		void onItemClick(int position);
	}
	/**
	 * One-element state arrays holding a single platform state attribute each: selected, enabled
	 * or pressed.
	 */
	public static final int StateSelectedSet[] = {
        android.R.attr.state_selected};
	public static final int StateEnabledSet[] = {
        android.R.attr.state_enabled};
	public static final int StatePressedSet[] = {
        android.R.attr.state_pressed};
}
