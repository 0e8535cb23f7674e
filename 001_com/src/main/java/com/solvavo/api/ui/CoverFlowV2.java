/*
 * Shows a list of string keys as image item views, where each key becomes the image source of the
 * view at its position whenever the adapter builds or rebinds that view. Setters for item size,
 * margins, default image, alt text and display mode only store fields; the adapter reads them when
 * it creates a new view, so existing views need refreshLayout to pick up changes. Selection and
 * click callbacks from the base widget go through the inner listener, which records selectedIndex
 * and reports it to the state listener. attachContainer wraps the widget in its own LinearLayout
 * once, and getContainer returns that wrapper.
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

public final class CoverFlowV2 extends BaseWidgetV2 implements Tagged, Selectable {
    /**
     * getView checks the display mode. MODE_FIXED makes each new item scale to fill and
     * MODE_CENTER makes it scale to center. MODE_DEFAULT, or any other value, keeps the FIT_CENTER
     * scale type.
     */
    public static int MODE_FIXED = 1;
    private static int MODE_DEFAULT = 2;
    public static int MODE_CENTER = 3;
    /**
     * Sizes are in pixels. A zero size is filled from the default image's intrinsic size in
     * setImagePath, or becomes -2 (wrap content) in getView.
     */
    private int itemWidth = Skin.dpToPx(100);
    private int itemHeight = Skin.dpToPx(100);
    public String imagePath;
    public String imageAlt;
    private boolean laidOut;
    private Rect itemMargins;
    private int displayMode = MODE_DEFAULT;
    private LinearLayout container;
    private CoverFlowV2Adapter adapter;
    /**
     * Set only around the notifyDataSetChanged call in refreshLayout. getView discards a recycled
     * view only while this is true.
     */
    private boolean refreshing = false;
    /**
     * Only keys are kept, because the value arguments of addItem and insertItem are never stored.
     */
    private ArrayList<String> items = new ArrayList<>();
    private View.OnClickListener clickListener;
    public int selectedIndex;
    private StateListener stateListener;

    private final class CoverFlowV2SelectionListener implements BaseWidgetV2.SelectionListener {
        private CoverFlowV2 outer;

        private CoverFlowV2SelectionListener() {
            this.outer = CoverFlowV2.this;
        }

        @Override
        public final void onItemSelected(int index) {
            // The index is stored first and then reported as a Double under SELECTED_INDEX, so
            // index 3 is sent as 3.0.
            this.outer.selectedIndex = index;
            if (this.outer.stateListener != null) {
                this.outer.stateListener.updateState(StateKeys.SELECTED_INDEX, Double.valueOf(Integer.valueOf(this.outer.selectedIndex).intValue()));
            }
        }

        @Override
        public final void onItemClicked(int index) {
            this.outer.selectedIndex = index;
            // The click listener gets the widget itself and runs before the state update, so it
            // already sees selectedIndex set to the clicked index.
            if (this.outer.clickListener != null) {
                this.outer.clickListener.onClick(this.outer);
            }
            if (this.outer.stateListener != null) {
                this.outer.stateListener.updateState(StateKeys.SELECTED_INDEX, Double.valueOf(Integer.valueOf(this.outer.selectedIndex).intValue()));
            }
        }

        @Override
        public final void onSelectionIdle() {
        }
    }

    public CoverFlowV2(Context context) {
        super(context);
        this.container = new LinearLayout(context);
        this.adapter = new CoverFlowV2Adapter(context);
        // The adapter and selection listener are installed once here, and cleanup later removes
        // the adapter.
        setAdapter(this.adapter);
        setSelectionListener(new CoverFlowV2SelectionListener());
    }

    public final void setContainerVisibility(int visibility) {
        this.container.setVisibility(visibility);
    }

    @Override
    public final void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public final void setMargins(int[] margins) {
        // The array order is left, top, right, bottom, so it needs at least four entries. These
        // margins reach the wrapper only when attachContainer first runs.
        this.itemMargins = new Rect(margins[0], margins[1], margins[2], margins[3]);
    }

    @Override
    public final void setItemWidth(int width) {
        this.itemWidth = Skin.dpToPx(width);
    }

    @Override
    public final void setItemHeight(int height) {
        this.itemHeight = Skin.dpToPx(height);
    }

    public final void setImageAlt(String alt) {
        this.imageAlt = alt;
    }

    public final void setImagePath(String path) {
        this.imagePath = path;
        // The drawable is loaded only when a size is zero, and only that size is replaced. For
        // example, width 0 with a 64x48 image gives itemWidth 64 and leaves the height as it was.
        // A size set to zero after the path is never filled this way.
        if (this.imagePath != null & (this.itemWidth == 0 || this.itemHeight == 0)) {
            Drawable d = Skin.loadDrawable(this.imagePath);
            if (this.itemWidth == 0) {
                this.itemWidth = d.getIntrinsicWidth();
            }
            if (this.itemHeight == 0) {
                this.itemHeight = d.getIntrinsicHeight();
            }
        }
    }

    @Override
    public final void addItem(String itemKey, String itemValue) {
        // The adapter does not see the new key until refresh or refreshLayout is called.
        this.items.add(itemKey);
    }

    @Override
    public final void insertItem(String itemKey, int index, String itemValue) {
        // Null keys are skipped silently. The index must be in 0..size, or ArrayList throws
        // IndexOutOfBoundsException.
        if (itemKey != null && this.items != null) {
            this.items.add(index, itemKey);
        }
    }

    public final void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public final void replaceItem(String itemKey, int index) {
        // The index must be in 0..size-1. The change shows only after a refresh.
        this.items.set(index, itemKey);
    }

    @Override
    public final String getWidgetType() {
        return "KonyCoverFlow2";
    }

    public final void attachContainer() {
        // The guard makes the wrapping happen once, because adding this view to the container
        // again would fail since it already has a parent. -1 and -2 are MATCH_PARENT and
        // WRAP_CONTENT.
        if (!this.laidOut) {
            LinearLayout.LayoutParams wl = new LinearLayout.LayoutParams(-1, -2);
            if (this.itemMargins != null) {
                LayoutUtils.applyMargins(new int[]{this.itemMargins.left, this.itemMargins.top, this.itemMargins.right, this.itemMargins.bottom}, this.container, wl);
            }
            this.container.setLayoutParams(wl);
            this.container.addView(this, new LinearLayout.LayoutParams(-1, -2));
            this.laidOut = true;
        }
    }

    @Override
    public final View getContainer() {
        return this.container;
    }

    @Override
    public final void removeAll() {
        this.items.clear();
    }

    @Override
    public final void removeAt(int index) {
        this.items.remove(index);
    }

    @Override
    public final void cleanup() {
        // The adapter is detached before the item list is released.
        setAdapter(null);
        this.items = null;
    }

    @Override
    public final void selectItem(int index) {
        // selectedIndex changes only for an index below the adapter's count, but setSelection
        // still receives the raw index.
        if (index >= 0 && index < this.adapter.getCount()) {
            this.selectedIndex = index;
        }
        setSelection(index, true);
    }

    @Override
    public final void refresh() {
        // Existing views are rebound with new keys but keep their size, scale mode and default
        // image.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void setSpacing(int spacing) {
        applySpacing(spacing, true);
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

    // Rebuilds every item view so that changed settings are applied
    public final void refreshLayout() {
        // The flag surrounds the notify so that getView builds new views with the current settings
        // instead of reusing old ones. The wrapper is then asked to lay out again.
        this.refreshing = true;
        this.adapter.notifyDataSetChanged();
        this.refreshing = false;
        this.container.requestLayout();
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

    public final void setOffsetY(int coordY) {
    }

    public final void setSkin(Skin skin) {
    }

    public final void setFocusSkin(Skin focusSkin) {
    }

    /**
     * getItem and getItemId return fixed placeholders, so only getCount and getView carry data.
     */
    private final class CoverFlowV2Adapter extends BaseAdapter {
        private Context mContext;
        private CoverFlowV2 outer;

        public CoverFlowV2Adapter(Context context) {
            this.outer = CoverFlowV2.this;
            this.mContext = context;
        }

        @Override
        public final int getCount() {
            return this.outer.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        @Override // android.widget.Adapter
        public final View getView(int position, View convertView, ViewGroup parent) {
            // During a refresh a recycled view is cleaned up and dropped. Otherwise it is reused
            // and only its image source changes. The cast relies on every view coming from this
            // adapter.
            if (convertView != null && this.outer.refreshing) {
                ((ImageItemViewV2) convertView).cleanup();
                convertView = null;
            }
            if (convertView == null) {
                ImageItemViewV2 itemView = new ImageItemViewV2(this.mContext);
                if (this.outer.imagePath != null) {
                    itemView.setDefaultImage(this.outer.imagePath);
                }
                if (this.outer.imageAlt != null) {
                    itemView.setImageAlt(this.outer.imageAlt);
                }
                // A zero size becomes -2 (WRAP_CONTENT) and is written back to the widget's
                // fields, so later views also get -2.
                if (this.outer.itemHeight == 0) {
                    this.outer.itemHeight = -2;
                }
                if (this.outer.itemWidth == 0) {
                    this.outer.itemWidth = -2;
                }
                itemView.attachContainer();
                // FIT_CENTER is applied first, and the display mode may then override it through
                // scaleToFill or scaleToCenter.
                itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(this.outer.itemWidth, this.outer.itemHeight));
                if (this.outer.displayMode == CoverFlowV2.MODE_FIXED) {
                    itemView.scaleToFill();
                } else if (this.outer.displayMode == CoverFlowV2.MODE_CENTER) {
                    itemView.scaleToCenter();
                }
                convertView = itemView;
            }
            ((ImageItemViewV2) convertView).setImageSource(this.outer.items.get(position));
            return convertView;
        }
    }
}
