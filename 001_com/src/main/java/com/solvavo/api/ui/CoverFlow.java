/*
 * Shows one image per stored item key: an inner adapter builds an image view for each position and
 * sets that key as its source. The add, replace and remove methods edit the key list, and refresh
 * must follow so the adapter reports the new count. A selection listener records the selected
 * index and forwards clicks. attachContainer wraps the widget in the LinearLayout that
 * getContainer returns.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class CoverFlow extends BaseWidget2 implements ContainerWidget, Selectable {
	/**
	 * Item size in pixels, where 0 means unset. The first new item view turns 0 into -2, which is
	 * WRAP_CONTENT, and after that setImagePath no longer fills it.
	 */
	public int             itemWidth;
	public int             itemHeight;
	public String          imagePath;
	public String          imageAlt;
	/**
	 * Guards attachContainer so this widget is added to the container only once, since adding a
	 * view that already has a parent would throw.
	 */
	private boolean         laidOut;
	private Rect            itemMargins;
	private LinearLayout    container;
	private CoverFlowAdapter    adapter;
	private ArrayList<String>   items = new ArrayList<String>();
	private View.OnClickListener clickListener;
	public int selectedIndex;
	
	private final class CoverFlowAdapter extends BaseAdapter {
		private Context mContext;
		
		public CoverFlowAdapter(Context c) {
			mContext = c;
		}

		@Override
		public final int getCount() {
			return CoverFlow.this.items.size();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
		    return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ImageItemView itemView;
			// New views get the default image, the alt text, FIT_CENTER scaling and the current
			// item size. Recycled views keep what they were built with.
			if (convertView == null) { 
				itemView = new ImageItemView(mContext);
				
				if (imagePath != null) {
					itemView.setDefaultImage(imagePath);
				}
				
				if (imageAlt != null) {
					itemView.setImageAlt(imageAlt);
				}
				
				if (itemHeight == 0) {
					itemHeight = -2;
				}
				
				if (itemWidth == 0) {
					itemWidth = -2;
				}
				
				itemView.attachContainer();
				itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
			} else {
				itemView = (ImageItemView) convertView;
			}
			// Set on every call so that a reused view shows the key for its current position.
			itemView.setImageSource(items.get(position));
			return itemView;
		}
	}

	private final class CoverFlowSelectionListener implements BaseWidget2.SelectionListener {
		@Override
		public final void onItemSelected(int index) {
			selectedIndex = index;
		}
		
		@Override
		public final void onItemClicked(int index) {
		    selectedIndex = index;
		    if (clickListener != null) {
		        clickListener.onClick(CoverFlow.this);
		    }
		}
	}
	
	public CoverFlow(final Context context) {
		super(context);
		container = new LinearLayout(context);
		adapter = new CoverFlowAdapter(context);
		setAdapter(adapter);
		setSelectionListener(new CoverFlowSelectionListener());
	}
	
	public final void setContainerVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	@Override
	public final void setStateListener(StateListener stateListener) {
	}

	@Override
	public final void setMargins(int[] margins) {
		// The order is left, top, right, bottom, and it takes effect only if this is called before
		// attachContainer.
		itemMargins = new Rect(margins[0], margins[1], margins[2], margins[3]);
	}

	// Sizes are given in dp and stored in pixels
	@Override
	public final void setItemWidth(int width) {
	    // Adding 0.5 before the cast rounds to the nearest pixel: 33 dp at density 1.5 is 49.5,
	    // stored as 50.
	    itemWidth = (int)(width * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public final void setItemHeight(int height) {
	    itemHeight = (int)(height * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public final void setImageAlt(String alt) {
		imageAlt = alt;
	}
	
	public final void setImagePath(String path) {
		imagePath = path;
		// Only sizes still 0 take the drawable's intrinsic size, so a later setItemWidth or
		// setItemHeight call overrides it.
		if (imagePath != null & (itemWidth == 0 || itemHeight == 0)) {
			Drawable d = Skin.loadDrawable(imagePath);
			if (itemWidth == 0) {
				itemWidth = d.getIntrinsicWidth();
			}
			if (itemHeight == 0) {
				itemHeight = d.getIntrinsicHeight();
			}
		}
	}

	@Override
	public final void addItem(String itemKey, String itemValue) {
		// The value is dropped, and the key appears only after refresh.
		items.add(itemKey);
	}

	@Override
	public final void insertItem(String itemKey, int index, String itemValue) {
	}

	public final void replaceItem(String itemKey, int index) {
		items.set(index, itemKey);
	}

	@Override
	public final String getWidgetType() {
		return "KonyCoverFlow";
	}

	public final void attachContainer() {
		if (laidOut) return;
		
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the container spans its parent's width and
		// wraps its height, and this widget does the same inside it.
		LinearLayout.LayoutParams wl = new LinearLayout.LayoutParams(-1, -2);
		if (itemMargins != null) {
			LayoutUtils.applyMargins(new int[] {itemMargins.left, itemMargins.top, itemMargins.right, itemMargins.bottom}, container, wl);
		}
		container.setLayoutParams(wl);
		container.addView(this, new LinearLayout.LayoutParams(-1, -2));
		
		laidOut = true;
	}

	@Override
	public final View getContainer() {
		return container;
	}

	@Override
	public final void removeAll() {
		items.clear();
	}

	@Override
	public final void removeAt(int index) {
		items.remove(index);
	}

	@Override
	public final void cleanup() {
		items = null;
	}

	@Override
	public final void selectItem(int index) {
		this.setSelection(index);
	}

	@Override
	public final void refresh() {
		// Makes the adapter's observers re-read the count and the views after the key list
		// changes.
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void setSpacing(int spacing) {
		setSpacingPx((int)(spacing * getContext().getResources().getDisplayMetrics().density + 0.5f));
	}

	@Override
	public final void setWeight(float weight) {
	}

	@Override
	public final void setHeight(int heightProp) {
	}

	@Override
	public final void setWidth(int widthProp) {
	}

	@Override
	public final void setFocus() {
	}

	public final void refreshLayout() {
	}

	@Override
	public final void setOnItemClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public final void setFocusEnabled(boolean focusEnabled) {
	}

	public final void setWidgetVisible(boolean visibleProp) {
	}

	public final void setContentPadding(int[] coord) {
	}

	public final void setScrollbarsEnabled(boolean scrollbarsProp) {
	}

	public final void setAccessibilityConfig(String accessibilityProp) {
	}

	public final void setCoordY(int coordY) {
	}

    public final void setDisplayMode(int displayMode) {
    }

	public final void setSkin(Skin skin) {
	}

	public final void setFocusSkin(Skin focusSkin) {
	}

}
