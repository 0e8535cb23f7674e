/*
 * Adapts a SectionedAdapter of ListItems to a RecyclerView by cloning a template widget per view
 * holder and binding item data, accessibility settings and background drawables into it.
 * createItemHolder clones the template for a view type and records the clone so removeAllItems and
 * cleanAnimations can reach it later. bindItemView picks one of three binding paths from the
 * item's flags. Each path caches skins and drawables on the ItemViewHolder so a rebind with an
 * unchanged skin reuses the same drawable. Subclasses fill cell content in populateItem and
 * receive clicks through onCellClicked. The notifyRange helpers turn section/row positions into
 * flat adapter positions.
 */
package app.recycler;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.WidgetBase;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class WidgetRecyclerAdapter extends RecyclerView.Adapter{
    /**
     * Supplies items, counts, flat-index mapping, fallback skins (selectedItem, draggedItem,
     * pressedItem, focusedItem) and selection state read during binding.
     */
    public SectionedAdapter dataSource;
    private LuaWidget parentWidget;
    /**
     * Every clone ever created by createItemHolder, including those in recycled holders. It is
     * emptied only by removeAllItems.
     */
    private ArrayList<WidgetBase> boundWidgets = new ArrayList<>();
    private StateListDrawable stateDrawable;
    private Drawable emptyDrawable;
    private AccessibilityDelegateCompat accessibilityDelegate = new AdapterAccessibilityDelegate(this);
    /**
     * Set during binding to the holder of the single highlighted item when the selection mode is
     * 1.
     */
    ItemViewHolder selectedHolder = null;
    private View.OnClickListener itemClickListener = new AdapterItemClickListener(this);

    public WidgetRecyclerAdapter(SectionedAdapter dataSource, LuaWidget parentWidget) {
        this.dataSource = dataSource;
        this.parentWidget = parentWidget;
        // ColorDrawable(0) is fully transparent. It must exist before initStateDrawables, which
        // uses it for the selected state.
        this.emptyDrawable = new ColorDrawable(0);
        this.initStateDrawables();
    }

    /**
     * StateListDrawable returns the first entry whose state set matches. Adding selected before
     * pressed before enabled therefore makes a selected cell transparent even though it is also
     * enabled. Missing skins yield null drawables for their states.
     */
    public final void initStateDrawables() {
        Drawable enabledDrawable = this.dataSource.selectedItem != null ? this.dataSource.selectedItem.getBackgroundDrawable() : null;
        Drawable pressedDrawable = this.dataSource.draggedItem != null ? this.dataSource.draggedItem.getBackgroundDrawable() : null;
        this.stateDrawable = new StateListDrawable();
        this.stateDrawable.addState(CollectionView.STATE_SELECTED, this.emptyDrawable);
        this.stateDrawable.addState(CollectionView.STATE_PRESSED, pressedDrawable);
        this.stateDrawable.addState(CollectionView.STATE_ENABLED, enabledDrawable);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // viewType is a key into itemCache, whose entry must be a ListItem. Its widgetRef is
        // cloned with parentWidget as parent, so each holder gets its own widget.
        WidgetBase template = (WidgetBase)((ListItem)this.dataSource.itemCache.get(viewType)).widgetRef.createClone(this.parentWidget);
        if (template instanceof FlexContainer2) {
            ValueConverter.applyLayout(template, this.parentWidget);
        }

        View itemView = template.getWidget();
        // Recorded so cleanup and animation clearing cover every created cell.
        this.boundWidgets.add(template);
        return new ItemViewHolder(itemView, template);
    }

    public void bindItemView(ItemViewHolder holder, int position) {
        Drawable background = null;
        View itemView = holder.itemView;
        ListItem item = this.dataSource.getItem(position);
        // Missing items or views leave the holder and its caches untouched.
        if (item != null && itemView != null) {
            boolean useCached;
            // The branches are exclusive and checked in order: isVisible, then isSelectable, then
            // the default path with click handling and state lists.
            if (item.isVisible) {
                holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.bindingTable);
                // item.tag must be a LuaTable; its map is the data handed to the subclass.
                this.populateItem(holder, ((LuaTable)item.tag).map, item.widgetRef);
                this.dataSource.applyLayout(holder.widget);
                if (item.bindingTable != null) {
                    itemView.setFocusable(true);
                }

                Skin skin;
                // An item-state skin wins over all others. cachedSkinSource holds the skin last
                // used, so getBackgroundDrawable runs only when that skin changes.
                if (item.itemState != null) {
                    skin = item.itemState.owner;
                } else {
                    skin = null;
                }

                if (skin != null) {
                    if (skin != holder.cachedSkinSource) {
                        background = holder.cachedNormalBackground = skin.getBackgroundDrawable();
                        holder.cachedSkinSource = skin;
                    } else {
                        background = holder.cachedNormalBackground;
                    }
                } else {
                    // Fallback chain: the cell widget's own skin, then the data source's
                    // pressedItem skin.
                    skin = holder.widget.getSkin();
                    if (skin == null) {
                        skin = this.dataSource.pressedItem;
                    }

                    // Example: a holder last bound with skin A rebinds with skin A and reuses the
                    // cached drawable. With skin B it takes B's drawable and records B.
                    useCached = holder.cachedNormalBackground != null && holder.cachedSkinSource == skin || holder.cachedNormalBackground != null && holder.cachedSkinSource == null && this.dataSource.pressedItem == null;
                    if (useCached) {
                        background = holder.cachedNormalBackground;
                    } else {
                        if (skin != null || holder.cachedNormalBackground == null) {
                            if (skin != null) {
                                background = skin.getBackgroundDrawable();
                            } else {
                                // No skin anywhere and nothing cached, so a RoundedDrawable
                                // default is built and cached.
                                background = new RoundedDrawable(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
                                holder.cachedSkinSource = null;
                            }
                            holder.cachedNormalBackground = background;
                        }

                        holder.cachedSkinSource = skin;
                    }
                }

                itemView.setBackgroundDrawable(background);
            } else if (item.isSelectable) {
                holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.bindingTable);
                this.populateItem(holder, ((LuaTable)item.tag).map, item.widgetRef);
                this.dataSource.applyLayout(holder.widget);
                if (item.bindingTable != null) {
                    itemView.setFocusable(true);
                }

                Skin skin;
                if (item.itemState != null) {
                    skin = item.itemState.owner;
                } else {
                    skin = null;
                }

                if (skin != null) {
                    if (skin != holder.cachedSelectedSkin) {
                        background = holder.cachedSelectedBackground = skin.getBackgroundDrawable();
                        holder.cachedSelectedSkin = skin;
                    } else {
                        background = holder.cachedSelectedBackground;
                    }
                } else {
                    skin = holder.widget.getSkin();
                    if (skin == null) {
                        skin = this.dataSource.focusedItem;
                    }

                    useCached = holder.cachedSelectedBackground != null && holder.cachedSelectedSkin == skin || holder.cachedSelectedBackground != null && holder.cachedSelectedSkin == null && this.dataSource.pressedItem == null;
                    if (useCached) {
                        background = holder.cachedSelectedBackground;
                    } else {
                        if (skin != null || holder.cachedSelectedBackground == null) {
                            if (skin != null) {
                                background = skin.getBackgroundDrawable();
                            } else {
                                background = new RoundedDrawable(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
                                holder.cachedSelectedSkin = null;
                            }
                            holder.cachedSelectedBackground = background;
                        }

                        holder.cachedSelectedSkin = skin;
                    }
                }

                itemView.setBackgroundDrawable(background);
            } else {
                ItemState itemState = item.itemState;
                holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.bindingTable);
                this.populateItem(holder, ((LuaTable)item.tag).map, item.widgetRef);
                // The data source's scrollOffset acts as the selection mode here. In
                // toggleSelection, 1 behaves as single selection.
                int selectionMode = this.dataSource.scrollOffset;
                // A clean item state disables the view. A listener left from an earlier bind stays
                // attached, but a disabled view does not perform clicks.
                if (itemState != null && !itemState.isDirty) {
                    itemView.setEnabled(false);
                } else {
                    itemView.setEnabled(true);
                    itemView.setOnClickListener(this.itemClickListener);
                    if (selectionMode == 2 || selectionMode == 1) {
                        // The accessibility delegate is installed only in selection modes 1 and 2.
                        ViewCompat.setAccessibilityDelegate(itemView, this.accessibilityDelegate);
                    }
                }

                Skin stateSkin;
                if (item.itemState != null) {
                    stateSkin = item.itemState.owner;
                } else {
                    stateSkin = null;
                }

                Drawable stateDrawable;
                // A null result means the state skin is unchanged, so focusStateDrawable built on
                // an earlier bind is reused below.
                if (stateSkin != null && stateSkin != holder.cachedFocusSkin) {
                    stateDrawable = stateSkin.getBackgroundDrawable();
                } else {
                    stateDrawable = null;
                }

                // One transparent drawable per holder, created on first bind and kept for later
                // binds.
                Drawable emptyBackground = holder.emptyBackground;
                if (emptyBackground == null) {
                    emptyBackground = new ColorDrawable(0);
                }

                // Base skin: the widget's own skin, else the data source's selectedItem skin.
                Skin skin = holder.widget.getSkin();
                if (skin == null) {
                    skin = this.dataSource.selectedItem;
                }

                Drawable skinDrawable;
                // A null skinDrawable signals that cachedStateDrawable is still valid. Otherwise
                // the cache is dropped and rebuilt below.
                if (skin == holder.lastSkin && holder.cachedStateDrawable != null) {
                    skinDrawable = null;
                } else {
                    if (skin != null) {
                        skinDrawable = skin.getBackgroundDrawable();
                    } else {
                        skinDrawable = emptyBackground;
                    }
                    holder.cachedStateDrawable = null;
                }

                // The focus skin supplies the pressed-state drawable: the widget's focus skin,
                // else draggedItem.
                Skin focusSkin = this.resolveFocusSkin(holder);
                Drawable focusDrawable;
                if (focusSkin != null) {
                    focusDrawable = focusSkin.getBackgroundDrawable();
                } else {
                    focusDrawable = emptyBackground;
                }

                StateListDrawable stateList;
                // Item-state skins build their list into focusStateDrawable; all other cases use
                // cachedStateDrawable. Both keep the selected, pressed, enabled order.
                if (stateSkin != null) {
                    if (stateDrawable == null && holder.cachedFocusSkin != null) {
                        stateList = holder.focusStateDrawable;
                    } else {
                        stateList = new StateListDrawable();
                        stateList.addState(CollectionView.STATE_SELECTED, emptyBackground);
                        stateList.addState(CollectionView.STATE_PRESSED, focusDrawable);
                        stateList.addState(CollectionView.STATE_ENABLED, stateDrawable);
                        holder.focusStateDrawable = stateList;
                    }
                } else if (skinDrawable == null && holder.cachedStateDrawable != null) {
                    stateList = holder.cachedStateDrawable;
                } else {
                    stateList = new StateListDrawable();
                    stateList.addState(CollectionView.STATE_SELECTED, emptyBackground);
                    stateList.addState(CollectionView.STATE_PRESSED, focusDrawable);
                    stateList.addState(CollectionView.STATE_ENABLED, skinDrawable);
                    holder.cachedStateDrawable = stateList;
                }

                // These caches drive the reuse tests above on the next bind of this holder.
                holder.lastSkin = skin;
                holder.cachedBaseSkin = focusSkin;
                holder.cachedFocusSkin = stateSkin == holder.cachedFocusSkin ? holder.cachedFocusSkin : stateSkin;
                holder.emptyBackground = emptyBackground == holder.emptyBackground ? holder.emptyBackground : emptyBackground;
                holder.currentStateDrawable = stateList;
                boolean highlighted;
                // Highlight requires edit mode and an enabled item. Mode 2 highlights every such
                // item. Mode 1 with both indices set highlights only the flat position of
                // (selectedIndex, pressedIndex). If flatIndexOf returns 4, only position 4 is
                // highlighted. Mode 1 with either index at -1 gets no highlight.
                label234: {
                    if (this.dataSource.isEditing && item.isEnabled) {
                        if (selectionMode != 1 || this.dataSource.selectedIndex == -1 || this.dataSource.pressedIndex == -1) {
                            if (selectionMode == 2) {
                                highlighted = true;
                                break label234;
                            }

                            highlighted = false;
                            break label234;
                        }

                        if (this.dataSource.flatIndexOf(this.dataSource.selectedIndex, this.dataSource.pressedIndex) == position) {
                            this.selectedHolder = holder;
                            highlighted = true;
                            break label234;
                        }
                    }

                    highlighted = false;
                }

                if (highlighted) {
                    // A highlighted cell shows the plain focus drawable instead of the state list,
                    // unless no focus skin exists.
                    Skin highlightSkin = this.resolveFocusSkin(holder);
                    if (highlightSkin != null) {
                        itemView.setBackgroundDrawable(highlightSkin.getBackgroundDrawable());
                    } else {
                        itemView.setBackgroundDrawable(stateList);
                    }
                } else {
                    itemView.setBackgroundDrawable(stateList);
                }
            }

            // The item keeps its current view, and the view's tag points back to its holder.
            item.itemView = itemView;
            itemView.setTag(holder);
            if (item.bindingTable != null) {
                // The hidden value must be a Boolean when present. A true value hides the view and
                // its descendants on API 16 and up. Of the two calls, the second value is the one
                // that stays.
                Object hidden = item.bindingTable.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                if (hidden != LuaNil.nil && (Boolean)hidden) {
                    if (KonyMain.mSDKVersion >= 16) {
                        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    } else {
                        itemView.setContentDescription("");
                    }
                } else if (KonyMain.mSDKVersion >= 16) {
                    itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else if (KonyMain.mSDKVersion >= 16) {
                itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }

        }
    }

    /** After a configuration change the cells are bound again at the new size. */
    public void handleConfigurationChange() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is recomputed by the data source on every call.
        return this.dataSource.refreshItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty data source reports view type -1 for any position.
        return this.dataSource.refreshItemCount() == 0 ? -1 : this.dataSource.getItemViewType(position);
    }

    /**
     * Cleans up every bound clone and collects those that created script-side clones. Those are
     * released in one batch, the list is cleared, and the removal of all current positions is
     * announced.
     */
    public final void removeAllItems() {
        ArrayList<LuaWidget> clones = null;
        Iterator<WidgetBase> iterator = this.boundWidgets.iterator();

        while(iterator.hasNext()) {
            WidgetBase widget = iterator.next();
            widget.cleanup();
            if (widget.isJsObjectCloneCreated()) {
                if (clones == null) {
                    clones = new ArrayList<>();
                }

                clones.add(widget);
            }
        }

        if (clones != null) {
            ValueConverter.releaseClones(this.parentWidget, clones);
        }

        this.boundWidgets.clear();

        try {
            // RecyclerView throws IllegalStateException when notified during layout or scroll
            // computation. That case is only logged.
            this.notifyItemRangeRemoved(0, this.getItemCount());
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }

    }

    public final void cleanAnimations() {
        Iterator<WidgetBase> iterator = this.boundWidgets.iterator();

        while(iterator.hasNext()) {
            WidgetBase widget = iterator.next();
            widget.cleanAnimations(true);
        }

    }

    /**
     * A flat index of -1 means the position could not be resolved, so the whole data set is
     * refreshed instead.
     */
    protected final void notifyRangeInserted(int section, int row, int count) {
        int flatIndex = this.dataSource.flatIndexOf(section, row);
        if (flatIndex != -1) {
            this.notifyItemRangeInserted(flatIndex, count);
        } else {
            this.notifyDataSetChanged();
        }

    }

    /**
     * start is already a flat position; -1 likewise forces a full refresh.
     */
    protected final void notifyRangeRemoved(int start, int count) {
        if (start != -1) {
            this.notifyItemRangeRemoved(start, count);
        } else {
            this.notifyDataSetChanged();
        }

    }

    protected final void notifyRangeChanged(int section, int row, int count) {
        int flatIndex = this.dataSource.flatIndexOf(section, row);
        if (flatIndex != -1) {
            this.notifyItemRangeChanged(flatIndex, count);
        } else {
            this.notifyDataSetChanged();
        }

    }

    /**
     * The widget's own focus skin, else the data source's draggedItem skin, which may be null.
     */
    final Skin resolveFocusSkin(ItemViewHolder holder) {
        Skin focusSkin = holder.widget.getFocusSkin();
        return focusSkin != null ? focusSkin : this.dataSource.draggedItem;
    }

    /**
     * Returns the item's enabled state after the toggle, or false if getItem never returned.
     * Example in mode 1: A is current and enabled, and B is tapped. A becomes disabled and its
     * position is refreshed, B becomes enabled, and true is returned. Tapping B again changes
     * nothing and still returns true. Other modes simply flip the flag.
     */
    final boolean toggleSelection(ItemViewHolder holder) {
        ListItem item = null;

        try {
            int position = holder.getAdapterPosition();
            item = this.dataSource.getItem(position);
            int selectionMode = this.dataSource.scrollOffset;
            if (selectionMode == 1) {
                // Single selection: clear the previously selected item first
                if (!item.isEnabled) {
                    if (this.dataSource.currentItem != null) {
                        this.dataSource.currentItem.isEnabled = false;
                        int previousIndex = this.dataSource.indexOfItem(this.dataSource.currentItem);
                        if (previousIndex != -1) {
                            this.notifyItemChanged(previousIndex);
                        }
                    }

                    item.isEnabled = true;
                }

                this.dataSource.currentItem = item;
            } else {
                item.isEnabled = !item.isEnabled;
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }

        if (item != null) {
            return item.isEnabled;
        }

        return false;
    }

    public final ContainerView.FlexLayoutParams getItemWidget(int index) {
        // parentWidget must be a CollectionContainer here, or the cast fails.
        return ((CollectionContainer)this.parentWidget).getChildParams(index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder)viewHolder;
        this.bindItemView(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = this.createItemHolder(parent, viewType);
        return holder;
    }

    /**
     * Subclass hook for a cell click, given its section, row and new selection state.
     */
    protected abstract void onCellClicked(int section, int row, boolean selected);

    /**
     * Subclass hook that fills the cloned widget from the item's data table.
     */
    protected abstract void populateItem(ItemViewHolder holder, Hashtable data, WidgetBase template);

    /**
     * Holds the cloned widget plus per-holder caches of skins and drawables that let bindItemView
     * skip rebuilding unchanged backgrounds.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final WidgetBase widget;
        public int flags;
        protected Drawable cachedNormalBackground;
        protected Drawable cachedSelectedBackground;
        protected Skin cachedSelectedSkin;
        protected Skin cachedBaseSkin;
        protected Skin cachedFocusSkin;
        protected Skin cachedSkinSource;
        protected StateListDrawable cachedStateDrawable;
        protected StateListDrawable focusStateDrawable;
        protected Skin lastSkin;
        protected StateListDrawable currentStateDrawable;
        public LuaTable tagTable;
        public LuaTable cellTable;
        public LuaTable rowTable;
        public LuaTable extraTable;
        protected Drawable emptyBackground;

        public ItemViewHolder(View view, WidgetBase widget) {
            super(view);
            this.widget = widget;
        }
    }
}
