/*
 * Lays out item views in vertical sections, each with an optional header label and optional
 * divider views between items, plus an optional prev/next button row. Items added through addItem
 * or insertItem are padded, tagged with their WidgetState, and given the shared click handler and
 * context-menu listener. refreshLayout and updateSectionBackgrounds then build per-item
 * StateListDrawables from the skins, chosen by the item's position and parity. Selection lives in
 * focusedItem, in selectedWidget for mode 1 and in the selectedItems list for mode 2; toggleItem
 * flips an item's image source and Boolean tag. Positions are flat indices counted across all
 * sections, so skins, dividers and corner settings should be set before items are added and before
 * the single applyLayout call.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;

import app.recycler.RoundedDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Rendering UI for Segment
 */
public final class  SegmentUI extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ContainerWidget, SegmentSkinnable,SegmentSelectable {

    /**
     * Log tag used when setFocusedIndex receives an index beyond the last item and when focus is
     * restored on attach.
     */
    private String TAG = "KonySegmentUI";
    private Context context;
    /**
     * Set by setMargins; while true, applyLayout keeps the caller's margins instead of the
     * 10-pixel side margins it adds for rounded corners.
     */
    private boolean hasCustomMargins;
    /**
     * Left, top, right, bottom padding, accumulated by addPadding and copied onto each item in
     * styleItem; headers reuse the left and right values plus 2.
     */
    private int[] padding = new int[]{0, 0, 0, 0};
    /**
     * Layout params of this widget itself, filled by setMargins or applyLayout and applied only
     * when applyLayout runs.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Section rows in display order; createSection inserts each one into this list and into the
     * child views at the same index, so both orders match.
     */
    private ArrayList<SectionRow> sections;
    /**
     * Makes applyLayout run only once; later style changes go through reapplyStyles or refresh.
     */
    private boolean laidOut;
    private ItemClickHandler itemClickHandler;
    private LinearLayout navLayout;
    Button prevButton;
    private Button nextButton;
    private View.OnClickListener clickListener;
    /**
     * One shared list of context-menu entries, shown for every item that is long-pressed.
     */
    private Vector<ContextMenuItem> m_pContextMenuItems = new Vector<ContextMenuItem>();
    private ContextMenuHandler m_pContextMenuHandler = null;
    private Skin pressedSkin;
    /**
     * The five corner radii all start at defaultRadius and are reduced by half the border width of
     * their skin. Pressed is used for the pressed state, hover for odd rows, normal for headers,
     * bottom for the enabled state and top for focused or selected states.
     */
    private float pressedCornerRadius;
    private float hoverCornerRadius;
    private float normalCornerRadius;
    private float bottomCornerRadius;
    private float topCornerRadius;
    /**
     * Ten density-independent pixels converted once, in the static block, to pixels.
     */
    private static final float defaultRadius;
    /**
     * Item that was last clicked, long-pressed or focused by index; removeItem, removeAllSegments
     * and a mode-1 clearSelection reset it to null.
     */
    private PinnableView focusedItem;
    /**
     * Read by applyLayout, refreshLayout, insertItem and removeItem; it decides margins, radii and
     * whether backgrounds are rebuilt after an edit.
     */
    private boolean roundedCorners;
    private boolean hasDividers;
    private int dividerColor;
    private int dividerThickness;
    private Skin topSkin;
    private Skin bottomSkin;
    private Skin normalSkin;
    private Skin hoverSkin;
    // Tags kept on an item's selection indicator to mark its state
    private static final Boolean SELECTED;
    /**
     * toggleItem reads these tags back with booleanValue, so any Boolean object works, but the
     * resource must carry a Boolean tag before its first toggle.
     */
    private static final Boolean UNSELECTED;

    //Segmented Control specific
    private String unselectedText;
    /**
     * The text given to setImageSource when an item is deselected or cleared; unselectedText is
     * the one given when an item becomes selected.
     */
    private String selectedText;
    private int mode; //Can be 0 (none), 1 (single), or 2 (multiple)
    /**
     * Created only by setMode(2) and set to null by cleanup, so every mode-2 path depends on
     * setMode(2) having been called since the last cleanup. The list keeps the order in which
     * items were selected.
     */
    private ArrayList<PinnableView> selectedItems;
    /**
     * When true, the focused item is also marked selected and given input focus on clicks, on
     * setFocusedIndex and on reattachment.
     */
    private boolean selectionEnabled;
    /**
     * In mode 1, the image resource of the single selected item; getSelectedIndices finds the
     * position by comparing it with each item's WidgetState resource.
     */
    private ImageItemView selectedWidget;

    //Listeners
    SelectionListener selectionListener;
    /**
     * Called after every item click with the item's flat index and whether the click left it
     * selected.
     */
    SegmentListener segmentListener;

    static {
        UNSELECTED = Boolean.valueOf(false);
        SELECTED = Boolean.valueOf(true);
        // Computed once, so all instances share the same pixel value for the default radius.
        defaultRadius = (float) Skin.dpToPx(10);
    }


    public SegmentUI(Context context) {
        super(context);
        // Every radius starts equal; the skin setters then subtract border widths from them, and
        // setBottomSkin can overwrite four of them.
        this.pressedCornerRadius = this.hoverCornerRadius = this.normalCornerRadius = this.bottomCornerRadius = this.topCornerRadius = defaultRadius;
        this.selectionEnabled = false;
        this.laidOut = false;
        // prev and next move the focus to the row before or after the focused one
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Math.max keeps the target at 0 or more. With no focus (index -1), both prev and
                // next give 0. Past the last item, setFocusedIndex only logs and leaves the focus
                // unchanged.
                setFocusedIndex(Math.max(0, getFocusedIndex() + (v == prevButton ? -1 : 1)));
            }
        };
        this.context = context;
        this.itemClickHandler = new ItemClickHandler();
        // A TableLayout.LayoutParams is also a LinearLayout.LayoutParams, which is the type
        // setMargins and applyLayout fill in.
        this.layoutParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        super.setOrientation(LinearLayout.VERTICAL);
        this.sections = new ArrayList<SectionRow>();

    }

    /**
     * Shared click listener for every item whose WidgetState is null or dirty. It moves the focus
     * to the clicked view, toggles selection in modes 1 and 2, and reports the result to
     * segmentListener.
     */
    private final class ItemClickHandler implements View.OnClickListener {
        private SegmentUI outer = SegmentUI.this;

        @Override
        public final void onClick(View v) {
            // The old item loses its selected look before focusedItem is replaced, so at most one
            // item shows selected through this path.
            if (outer.selectionEnabled && outer.focusedItem != null) {
                outer.focusedItem.setSelected(false);
            }
            outer.focusedItem = (PinnableView) v;
            boolean selected=true;
            // In mode 0 the item is reported as selected; in modes 1 and 2 the item's tag must be
            // a WidgetState whose resource has a Boolean tag.
            if(outer.mode==2 || outer.mode ==1) {
                selected = outer.toggleItem(outer.focusedItem);
            }
            if (outer.selectionEnabled) {
                // Inside this branch selectionEnabled is true, so the item is always set selected
                // here, even when toggleItem just deselected it in mode 2.
                outer.focusedItem.setSelected(outer.selectionEnabled);
                outer.requestFocusOnItem();
            }
            // indexOfView gives the flat index across sections; an item that was never accepted
            // into a section reports -1.
            if(outer.segmentListener!=null) outer.segmentListener.onItemSelected(outer.indexOfView(v),selected);
        }
    }

    /**
     * Stores the skin and shrinks topCornerRadius by half its border width. Each call subtracts
     * again: with a 20-pixel radius and a 4-pixel border, one call gives 18 and a second call
     * gives 16. A later setBottomSkin with a non-zero skin radius overwrites the result.
     */
    @Override
    public final void setTopSkin(Skin topSkin) {
        this.topSkin = topSkin;
        int scaledBorderWidth = 0;
        if (topSkin != null) {
            scaledBorderWidth = topSkin.getBorderWidth();
        }
        this.topCornerRadius -= scaledBorderWidth / 2.0f;
    }

    /**
     * A non-zero corner radius on this skin replaces the top, normal, hover and pressed radii
     * outright, discarding earlier border adjustments from the other setters. bottomCornerRadius
     * is always recomputed from defaultRadius, not from the skin radius: with a 20-pixel default
     * and a 2-pixel border it becomes 19.
     */
    @Override
    public final void setBottomSkin(Skin bottomSkin) {
        this.bottomSkin = bottomSkin;
        int scaledBorderWidth = 0;
        if (bottomSkin != null) {
            scaledBorderWidth = bottomSkin.getBorderWidth();
            int bottomCornerRadius = bottomSkin.getCornerRadius();
            if (bottomCornerRadius != 0) {
                this.topCornerRadius = (float) bottomCornerRadius;
                this.normalCornerRadius = (float) bottomCornerRadius;
                this.hoverCornerRadius = (float) bottomCornerRadius;
                this.pressedCornerRadius = (float) bottomCornerRadius;
            }
        }
        this.bottomCornerRadius = defaultRadius - scaledBorderWidth / 2.0f;
    }

    /**
     * Expects four values in left, top, right, bottom order; they take effect when applyLayout
     * calls setLayoutParams.
     */
    @Override
    public final void setMargins(int[] margins) {
        this.hasCustomMargins = true;
        this.layoutParams.leftMargin = margins[0];
        this.layoutParams.topMargin = margins[1];
        this.layoutParams.rightMargin = margins[2];
        this.layoutParams.bottomMargin = margins[3];
    }

    /**
     * Adds to the current padding instead of replacing it. Only items styled after the call
     * receive the new values.
     */
    @Override
    public final void addPadding(int[] padding) {
        for (int i = 0; i < 4; i++) {
            this.padding[i] = this.padding[i] + padding[i];
        }
    }

    /**
     * Does nothing until setNavButtonsVisible has created the buttons.
     */
    @Override
    public final void setPrevVisible(boolean visible) {
        if (this.prevButton != null) {
            int i;
            Button button = this.prevButton;
            if (visible) {
                i = VISIBLE;
            } else {
                i = GONE;
            }
            button.setVisibility(i);
        }
    }

    @Override
    public final void setNextVisible(boolean visible) {
        if (this.nextButton != null) {
            int i;
            Button button = this.nextButton;
            if (visible) {
                i = VISIBLE;
            } else {
                i = GONE;
            }
            button.setVisibility(i);
        }
    }

    /**
     * The first call builds the button row, wires both buttons to clickListener, and appends the
     * row after the existing sections. Later calls only change visibility. removeAllSegments drops
     * the row, so the next call builds it again.
     */
    @Override
    public final void setNavButtonsVisible(boolean prevVisible, boolean nextVisible) {
        int i;
        if (this.navLayout == null) {
            this.navLayout = new LinearLayout(this.context);
            this.navLayout.setGravity(Gravity.RIGHT);
            Button button;
            if (this.prevButton == null) {
                this.prevButton = new Button(this.context);
                this.prevButton.setText("Prev");
                this.prevButton.setOnClickListener(this.clickListener);
                this.navLayout.addView(this.prevButton);
                button = this.prevButton;
                if (prevVisible) {
                    i = VISIBLE;
                } else {
                    i = GONE;
                }
                button.setVisibility(i);
            }
            if (this.nextButton == null) {
                this.nextButton = new Button(this.context);
                this.nextButton.setText("Next");
                this.nextButton.setOnClickListener(this.clickListener);
                this.navLayout.addView(this.nextButton);
                button = this.nextButton;
                if (nextVisible) {
                    i = VISIBLE;
                } else {
                    i = GONE;
                }
                button.setVisibility(i);
            }
            // Appended last; createSection inserts later sections at their own index, which keeps
            // this row below them.
            super.addView(this.navLayout);
        } else {
            this.prevButton.setVisibility(prevVisible ? VISIBLE : GONE);
            Button button2 = this.nextButton;
            if (nextVisible) {
                i = VISIBLE;
            } else {
                i = GONE;
            }
            button2.setVisibility(i);
        }
    }

    /**
     * Applies padding, full width and focusability. The click handler is attached only when there
     * is no state or the state is dirty, so items with a clean WidgetState do not react to taps.
     * The state is stored as the view tag, which updateSectionBackgrounds, toggleItem and
     * getSelectedIndices read back.
     */
    private final void styleItem(View v, WidgetState state) {
        v.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        v.setFocusable(true);
        if (state == null || state.dirty) {
            v.setOnClickListener(this.itemClickHandler);
        }
        v.setOnCreateContextMenuListener(this);
        if (state != null) {
            v.setTag(state);
        }
    }

    /**
     * Inserting at sectionIndex fails with IndexOutOfBoundsException when sectionIndex is larger
     * than the current section count, so sections must be created in order.
     */
    private SectionRow createSection(int sectionIndex) {
        SectionRow section = new SectionRow(this.context);
        section.setOrientation(LinearLayout.VERTICAL);
        this.sections.add(sectionIndex, section);
        super.addView(section, sectionIndex);
        return section;
    }

    /**
     * Appends to a section, creating the section on first use. Items with no visible content are
     * dropped completely: they get no entry in items, so flat indices skip them. With dividers, a
     * divider goes before every item except the first, giving children header?, item, divider,
     * item, which is the layout indexInSection relies on.
     */
    @Override
    public final void addItem(View item, int sectionIndex, WidgetState state) {
        SectionRow section = null;
        if (sectionIndex < this.sections.size()) {
            section = this.sections.get(sectionIndex);
        }
        if (section == null) {
            section = createSection(sectionIndex);
        }
        // The item must be a PinnableView or the cast throws.
        PinnableView pvItem=(PinnableView)item;
        if (hasVisibleContent(pvItem)) {
            if (this.hasDividers && section.items.size() > 0) {
                Divider divider = new Divider(this.context);
                divider.setOrientation(LinearLayout.VERTICAL);
                divider.setColor(this.dividerColor);
                divider.setThickness(this.dividerThickness);
                divider.setFullWidth(true);
                divider.apply();
                section.addView(divider.toView());
            }
            styleItem(item, state);
            section.items.add(pvItem);
            section.addView(item);
        }
    }

    /**
     * Depth-first search that stops at the first visible child. A visible nested PinnableView
     * counts only if it holds visible content itself. An item with no children, or with only
     * hidden or empty children, returns false.
     */
    private boolean hasVisibleContent(PinnableView item) {
        boolean hasContent = false;
        int numChildren = item.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            View view = item.getChildAt(i);
            hasContent = view.getVisibility() == VISIBLE;
            if (view instanceof PinnableView && hasContent) {
                hasContent = hasVisibleContent((PinnableView) view);
            }
            if (hasContent) {
                break;
            }
        }
        return hasContent;
    }

    /**
     * Inserts at position index within an existing section; unlike addItem it does not create a
     * missing section. Example with dividers and items A, B (children A, divider, B): inserting at
     * index 2 gives position 4. Because this is an append, the position drops to 3, and the
     * divider is then placed at 3, giving A, divider, B, divider, new. Inserting at index 1 gives
     * A, divider, new, divider, B.
     */
    @Override
    public final void insertItem(View item, int index, int sectionIndex, WidgetState state) {
        PinnableView pvItem=(PinnableView)item;

        if (hasVisibleContent(pvItem)) {
            styleItem(item, state);
            SectionRow section = this.sections.get(sectionIndex);
            int insertedIndex = indexInSection(index, section);
            boolean appended = this.hasDividers && index > 0 && index == section.items.size();
            if (appended) {
                insertedIndex--;
            }
            section.addView(item, insertedIndex);
            // The size is checked before the new item is added to items, so inserting into an
            // empty section adds no divider.
            if (this.hasDividers && section.items.size() > 0) {
                Divider divider = new Divider(this.context);
                divider.setOrientation(LinearLayout.VERTICAL);
                divider.setColor(this.dividerColor);
                divider.setThickness(this.dividerThickness);
                divider.setFullWidth(true);
                divider.apply();
                section.addView(divider.toView(), appended ? insertedIndex : insertedIndex + 1);
            }
            section.items.add(index, pvItem);
            // Position decides each item's rounded edge and parity decides its drawable, so every
            // item below the insertion point needs a new background.
            if (this.roundedCorners || this.hoverSkin != null) {
                updateSectionBackgrounds(section);
            }
        }
    }

    /**
     * Removes the item and its adjacent divider. For the last child, the divider before it goes
     * (only if there were at least two items). Otherwise the divider that slides into the same
     * position goes. Example: A, divider, B, removing A: A is removed, then the divider now at 0
     * is removed. Focus is always cleared afterwards.
     */
    @Override
    public final void removeItem(int index, int sectionIndex) {
        SectionRow section = sections.get(sectionIndex);
        int i = indexInSection(index, section);
        // The child at that position is the item view itself, so it can be matched directly
        // against the selected list.
        if (selectedItems != null) {
            View temp = section.getChildAt(i);
            selectedItems.remove(temp);
        }
        if (i == section.getChildCount() - 1) {
            section.removeViewAt(i);
            if (this.hasDividers && section.items.size() > 1) {
                section.removeViewAt(i - 1);
            }
        } else {
            section.removeViewAt(i);
            if (this.hasDividers) {
                section.removeViewAt(i);
            }
        }
        section.items.remove(index);
        if (this.roundedCorners || this.hoverSkin != null) {
            updateSectionBackgrounds(section);
        }
        this.focusedItem = null;
    }


    /**
     * Turns an item index into a child position: 1 for a header, plus 1 for each earlier item, or
     * 2 per item with dividers. Example: a header, dividers and index 2 give 1 + 2 + 2 = 5. An
     * index past the end stops at the item count.
     */
    private int indexInSection(int sectionIndex, SectionRow section) {
        Iterator<?> it = section.items.iterator();
        int i = section.header != null ? 1 : 0;
        int j = 0;
        while (it.hasNext()) {
            if (j == sectionIndex) {
                break;
            }
            it.next();
            j++;
            i = !this.hasDividers ? i + 1 : i + 2;
        }
        return i;
    }

    /**
     * Removes every child, including the navigation row, and drops selection and focus. The
     * context-menu entries and listeners stay. selectedItems is emptied but kept, so mode 2 keeps
     * working.
     */
    @Override
    public final void removeAllSegments() {
        super.removeAllViews();
        navLayout = null;
        prevButton = null;
        nextButton = null;
        sections.clear();
        if (selectedItems != null) {
            selectedItems.clear();
        }
        selectedWidget = null;
        focusedItem = null;
    }


    @Override
    public final View getFocusedView() {
        View focus = null;
        if (this.focusedItem != null) {
            focus = this.focusedItem;
        }
        return focus;
    }

    /**
     * The new view is neither selected nor given focus here. The old one is deselected only when
     * selectionEnabled is true. The argument must be a PinnableView or null.
     */
    @Override
    public final void setFocusedView(View view) {
        View item = view;
        if (this.selectionEnabled && this.focusedItem != null) {
            this.focusedItem.setSelected(false);
        }
        this.focusedItem = (PinnableView) item;
    }
    @Override
    public final void setVisibilityState(int visibilty) {
        super.setVisibility(visibilty);
    }
    /**
     * Runs only on the first call. Without setMargins, rounded corners get 10-pixel left and right
     * margins. refreshLayout then styles the sections that exist at that moment.
     */
    @Override
    public final void applyLayout() {
        if (!this.laidOut) {
            if (!this.hasCustomMargins && this.roundedCorners) {
                this.layoutParams.leftMargin = 10;
                this.layoutParams.rightMargin = 10;
            }
            setLayoutParams(this.layoutParams);
            refreshLayout();
            this.laidOut = true;
        }
    }

    /**
     * Each direct child is cast to LinearLayout, which holds for section rows and the navigation
     * row. A child that has a tag passes cleanup to the WidgetState of its first child. Setting
     * selectedItems to null means mode-2 selection needs setMode(2) again before use.
     */
    @Override
    public final void cleanup() {
        selectedWidget = null;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout child = (LinearLayout) getChildAt(i);
            if (child.getTag() != null) {
                Object itemTag = child.getChildAt(0).getTag();
                if (itemTag instanceof WidgetState) {
                    ((WidgetState) itemTag).cleanup();
                }
            }
        }
        for (SectionRow section : sections) {
            section.setBackgroundDrawable(null);
            if (section.header != null) {
                section.header.setBackgroundDrawable(null);
            }
        }
        if (selectedItems != null) {
            selectedItems.clear();
        }
        selectedItems = null;
        selectedWidget = null;
        focusedItem = null;
        removeAllSegments();
    }


    /**
     * One section: an optional header as the first child, then items, with divider views between
     * them when dividers are on. items holds only the item views, in display order.
     */
    private final class SectionRow extends LinearLayout {
        ArrayList<PinnableView> items;
        LabelCell header;
        private LinearLayout.LayoutParams layoutParams;

        public SectionRow(Context context) {
            super(context);
            this.layoutParams = new LinearLayout.LayoutParams(-1, -2);
            this.items = new ArrayList<PinnableView>();
            setLayoutParams(this.layoutParams);
        }
    }

    
    /**
     * Header row wrapping a single TextView. Its background is chosen in refreshLayout and its
     * radii are set here or in updateSectionBackgrounds.
     */
    private final class LabelCell extends LinearLayout {
        boolean cornersRounded = false;
        RoundedDrawable background;
        TextView labelView;

        public LabelCell(Context context) {
            super(context);
            this.labelView = new TextView(context);
            addView(this.labelView);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        /**
         * Rounds all four corners only when rounding is on for this header and the normal skin has
         * no radius of its own. updateSectionBackgrounds later changes this to top corners only
         * when the section has items.
         */
        public final void updateCornerRadius() {
            if (this.background != null) {
                int topCornerRadius = 0;
                if (SegmentUI.this.normalSkin != null) {
                    topCornerRadius = SegmentUI.this.normalSkin.getCornerRadius();
                }
                if (this.cornersRounded && topCornerRadius == 0) {
                    this.background.setCornerRadius(SegmentUI.this.normalCornerRadius);
                }
            }
        }
    }

    /**
     * Builds an item background. StateListDrawable picks the first state set that matches, so the
     * focused, selected and pressed entries must come before the enabled entry. When
     * hasWidgetState is false, only the enabled drawable is added and the item shows no touch
     * feedback. Edge 1 rounds the first four radius values (first item), 2 the last four (last
     * item), 3 all of them (single item) and 0 none.
     */
    private Drawable createStateDrawable(int edge, Skin config, boolean hasWidgetState) {
        StateListDrawable stateDrawable = new StateListDrawable();
        if (hasWidgetState) {
            stateDrawable.addState(FOCUSED_STATE_SET, createTopDrawable(edge));
            stateDrawable.addState(SELECTED_STATE_SET, createTopDrawable(edge));
            if (this.pressedSkin != null) {
                stateDrawable.addState(PRESSED_ENABLED_STATE_SET, createPressedDrawable(edge));
            } else {
                stateDrawable.addState(PRESSED_ENABLED_STATE_SET, createTopDrawable(edge));
            }
        }
        stateDrawable.addState(ENABLED_STATE_SET, createCornerDrawable(edge, config));
        return stateDrawable;
    }

    /**
     * Used for odd-index items. The feedback states match createStateDrawable, but with a hover
     * skin the enabled state comes from the item's own skin or the hover skin, rounded with
     * hoverCornerRadius. Without a hover skin it falls back to the same corner drawable as even
     * rows.
     */
    private Drawable createSeparatorDrawable(int edge, Skin config, boolean hasWidgetState) {
        StateListDrawable dividerDrawable = new StateListDrawable();
        if (hasWidgetState) {
            dividerDrawable.addState(FOCUSED_STATE_SET, createTopDrawable(edge));
            dividerDrawable.addState(SELECTED_STATE_SET, createTopDrawable(edge));
            if (this.pressedSkin != null) {
                dividerDrawable.addState(PRESSED_ENABLED_STATE_SET, createPressedDrawable(edge));
            } else {
                dividerDrawable.addState(PRESSED_ENABLED_STATE_SET, createTopDrawable(edge));
            }
        }
        Drawable separatorDrawable = null;
        if (this.hoverSkin != null) {
            
            if (this.hoverSkin != null || config != null) {
                int edgeRadius;
                if (edge == 0) {
                    separatorDrawable = resolveSeparatorDrawable(config);
                } else if (edge == 1) {
                    separatorDrawable = resolveSeparatorDrawable(config);
                    edgeRadius = 0;
                    if (config != null) {
                        edgeRadius = config.getCornerRadius();
                    } else if (this.hoverSkin != null) {
                        edgeRadius = this.hoverSkin.getCornerRadius();
                    }
                    if (edgeRadius == 0 && (separatorDrawable instanceof RoundedDrawable)) {
                        ((RoundedDrawable) separatorDrawable).setCornerRadii(new float[]{this.hoverCornerRadius, this.hoverCornerRadius, this.hoverCornerRadius, this.hoverCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                    }
                } else if (edge == 2) {
                    separatorDrawable = resolveSeparatorDrawable(config);
                    edgeRadius = 0;
                    if (config != null) {
                        edgeRadius = config.getCornerRadius();
                    } else if (this.hoverSkin != null) {
                        edgeRadius = this.hoverSkin.getCornerRadius();
                    }
                    if (edgeRadius == 0 && (separatorDrawable instanceof RoundedDrawable)) {
                        ((RoundedDrawable) separatorDrawable).setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, this.hoverCornerRadius, this.hoverCornerRadius, this.hoverCornerRadius, this.hoverCornerRadius});
                    }
                } else if (edge == 3) {
                    separatorDrawable = resolveSeparatorDrawable(config);
                    edgeRadius = 0;
                    if (config != null) {
                        edgeRadius = config.getCornerRadius();
                    } else if (this.hoverSkin != null) {
                        edgeRadius = this.hoverSkin.getCornerRadius();
                    }
                    if (edgeRadius == 0 && (separatorDrawable instanceof RoundedDrawable)) {
                        ((RoundedDrawable) separatorDrawable).setCornerRadius(this.hoverCornerRadius);
                    }
                }
            }
            dividerDrawable.addState(ENABLED_STATE_SET, separatorDrawable);
        } else {
            dividerDrawable.addState(ENABLED_STATE_SET, createCornerDrawable(edge, config));
        }
        return dividerDrawable;
    }

    /**
     * The enabled-state drawable: the item's own skin if it has one, otherwise bottomSkin. The
     * shaped radii are applied only when that skin's own radius is zero, so a skin radius takes
     * priority. With neither skin the result is null, and an unknown edge also gives null.
     */
    private Drawable createCornerDrawable(int edge, Skin skinConfig) {
        Drawable drawable = null;
        if (this.bottomSkin != null || skinConfig != null) {
            int i;
            Drawable drawable2;
            switch (edge) {
                case 0:
                    drawable = resolveDrawable(skinConfig);
                    break;
                case 1:
                    drawable2 = resolveDrawable(skinConfig);
                    i = 0;
                    if (skinConfig != null) {
                        i = skinConfig.getCornerRadius();
                    } else if (this.bottomSkin != null) {
                        i = this.bottomSkin.getCornerRadius();
                    }
                    if (i == 0 && (drawable2 instanceof RoundedDrawable)) {
                        ((RoundedDrawable) drawable2).setCornerRadii(new float[]{this.bottomCornerRadius, this.bottomCornerRadius, this.bottomCornerRadius, this.bottomCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                    }
                    drawable = drawable2;
                    break;
                case 2:
                    drawable2 = resolveDrawable(skinConfig);
                    i = 0;
                    if (skinConfig != null) {
                        i = skinConfig.getCornerRadius();
                    } else if (this.bottomSkin != null) {
                        i = this.bottomSkin.getCornerRadius();
                    }
                    if (i == 0 && (drawable2 instanceof RoundedDrawable)) {
                        ((RoundedDrawable) drawable2).setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, this.bottomCornerRadius, this.bottomCornerRadius, this.bottomCornerRadius, this.bottomCornerRadius});
                    }
                    drawable = drawable2;
                    break;
                case 3:
                    drawable2 = resolveDrawable(skinConfig);
                    i = 0;
                    if (skinConfig != null) {
                        i = skinConfig.getCornerRadius();
                    } else if (this.bottomSkin != null) {
                        i = this.bottomSkin.getCornerRadius();
                    }
                    if (i == 0 && (drawable2 instanceof RoundedDrawable)) {
                        ((RoundedDrawable) drawable2).setCornerRadius(this.bottomCornerRadius);
                    }
                    drawable = drawable2;
                    break;
                default:
                    break;
            }
        }
        return drawable;
    }

    /**
     * Drawable for the focused and selected states and for pressed when there is no pressed skin,
     * shaped with topCornerRadius unless topSkin defines its own radius.
     */
    private Drawable createTopDrawable(int edge) {
        Drawable drawable = null;
        int i = 0;
        switch (edge) {
            case 0:
                drawable = createDefaultDrawable();
                break;
            case 1:
                drawable = createDefaultDrawable();
                if (this.topSkin != null) {
                    i = this.topSkin.getCornerRadius();
                }
                if (i == 0 && (drawable instanceof RoundedDrawable)) {
                    ((RoundedDrawable) drawable).setCornerRadii(new float[]{this.topCornerRadius, this.topCornerRadius, this.topCornerRadius, this.topCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                }
                break;
            case 2:
                drawable = createDefaultDrawable();
                if (this.topSkin != null) {
                    i = this.topSkin.getCornerRadius();
                }
                if (i == 0 && (drawable instanceof RoundedDrawable)) {
                    ((RoundedDrawable) drawable).setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, this.topCornerRadius, this.topCornerRadius, this.topCornerRadius, this.topCornerRadius});
                }
                break;
            case 3:
                drawable = createDefaultDrawable();
                if (this.topSkin != null) {
                    i = this.topSkin.getCornerRadius();
                }
                if (i == 0 && (drawable instanceof RoundedDrawable)) {
                    ((RoundedDrawable) drawable).setCornerRadius(this.topCornerRadius);
                }
                break;
        }
        return drawable;
    }

    /**
     * Only called when pressedSkin is set. Radii follow the same edge codes and are applied only
     * if the skin radius is zero.
     */
    private Drawable createPressedDrawable(int edge) {
        if (this.pressedSkin == null) {
            return null;
        }
        Drawable drawable = null;
        switch (edge) {
            case 0:
                drawable = this.pressedSkin.getBackgroundDrawable();
                break;
            case 1:
                if (this.pressedSkin != null) {
                    drawable = this.pressedSkin.getBackgroundDrawable();
                    if (this.pressedSkin.getCornerRadius() == 0 && (drawable instanceof RoundedDrawable)) {
                        ((RoundedDrawable) drawable).setCornerRadii(new float[]{this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                        break;
                    }
                }
                break;
            case 2:
                if (this.pressedSkin != null) {
                    drawable = this.pressedSkin.getBackgroundDrawable();
                    if (this.pressedSkin.getCornerRadius() == 0 && (drawable instanceof RoundedDrawable)) {
                        ((RoundedDrawable) drawable).setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius});
                        break;
                    }
                }
                break;
            case 3:
                if (this.pressedSkin != null) {
                    drawable = this.pressedSkin.getBackgroundDrawable();
                    if (this.pressedSkin.getCornerRadius() == 0 && (drawable instanceof RoundedDrawable)) {
                        ((RoundedDrawable) drawable).setCornerRadius(this.pressedCornerRadius);
                        break;
                    }
                }
                break;
        }
        return drawable;
    }

    /**
     * The item's own skin wins over bottomSkin; with neither, the result is null.
     */
    private Drawable resolveDrawable(Skin skinConfig) {
        Drawable drawable = null;
        if (skinConfig != null) {
            drawable = skinConfig.getBackgroundDrawable();
        } else if (this.bottomSkin != null) {
            drawable = this.bottomSkin.getBackgroundDrawable();
        }
        return drawable;
    }

    /**
     * Without a top skin, each call creates a new RoundedDrawable, so every state entry gets its
     * own instance.
     */
    private Drawable createDefaultDrawable() {
        if (this.topSkin != null) {
            return this.topSkin.getBackgroundDrawable();
        }
        return new RoundedDrawable(-7829368);
    }

    /**
     * The item's own skin wins over hoverSkin; with neither, the result is null.
     */
    private Drawable resolveSeparatorDrawable(Skin skinConfig) {
        Drawable drawable = null;
        if (skinConfig != null) {
            drawable = skinConfig.getBackgroundDrawable();
        } else if (this.hoverSkin != null) {
            drawable = this.hoverSkin.getBackgroundDrawable();
        }
        return drawable;
    }

    /**
     * Restyles every section: rounded-corner margins and header rounding, the section background
     * from bottomSkin or a bordered rounded fallback, header text and background from normalSkin
     * or fixed defaults, and finally every item background. Called by applyLayout, reapplyStyles
     * and refresh, so it must be repeatable.
     */
    private void refreshLayout() {
        for (SectionRow section : this.sections) {
            int cornerRadius;
            if (this.roundedCorners) {
                int[] margin = new int[]{0, 10, 0, 10};
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) section.getLayoutParams();
                params.leftMargin = margin[0];
                params.topMargin = margin[1];
                params.rightMargin = margin[2];
                params.bottomMargin = margin[3];
                if (section.header != null) {
                    section.header.cornersRounded = true;
                    section.header.updateCornerRadius();
                }
            }
            Drawable drawable = null;
            if (this.bottomSkin != null) {
                drawable = this.bottomSkin.getBackgroundDrawable();
                if (drawable instanceof RoundedDrawable) {
                    cornerRadius = this.bottomSkin.getCornerRadius();
                    // A bottom skin with no radius of its own is given the default radius when
                    // rounding is on; a skin radius is left as it is.
                    if (this.roundedCorners && cornerRadius == 0) {
                        ((RoundedDrawable) drawable).setCornerRadius(defaultRadius);
                    }
                    ((RoundedDrawable) drawable).setShaderEnabled(true);
                }
            } else if (this.roundedCorners) {
                RoundedDrawable border = new RoundedDrawable(0);
                drawable = border;
                // The fallback border is one density-independent pixel wide, and the radius
                // matches the one used for item corners.
                border.setBorder(Skin.dpToPx(1), -16777216);
                border.setCornerRadius(defaultRadius);
                border.setShaderEnabled(true);
            }
            section.setBackgroundDrawable(drawable);
            if (section.header != null) {
                if (this.normalSkin != null) {
                    Skin skinConfig = this.normalSkin;
                    if (section.header.labelView != null) {
                        section.header.labelView.setBackgroundColor(0);
                        skinConfig.applyTo(section.header.labelView);
                    }
                    Drawable headerDrawable = skinConfig.getBackgroundDrawable();
                    // Cleared first, so a skin whose drawable is not a RoundedDrawable leaves the
                    // header with no background at all.
                    section.header.background = null;
                    if (headerDrawable instanceof RoundedDrawable) {
                        section.header.background = (RoundedDrawable) headerDrawable;
                    }
                } else {
                    if (section.header.labelView != null) {
                        section.header.labelView.setTextSize(14.0f);
                        section.header.labelView.setTypeface(Typeface.SANS_SERIF, 1);
                        section.header.labelView.setTextColor(-1);
                        int[] colors = new int[]{-16776961, -1};
                        float[] positions = new float[]{0.0f, 1.0f};
                        section.header.background = new RoundedDrawable(180, colors, positions);
                    }
                }
                section.header.updateCornerRadius();
                section.header.setBackgroundDrawable(section.header.background);
            }

            updateSectionBackgrounds(section);
        }
    }

    /**
     * Gives each item a background chosen by its position and parity. Even indices use
     * createStateDrawable and odd ones createSeparatorDrawable. Example, rounded with no header
     * and three items: item 0 gets edge 1, item 1 (a middle, odd item) a separator with edge 0,
     * item 2 (last, even) edge 2. An empty section only rounds its header on all sides.
     */
    private void updateSectionBackgrounds(SectionRow section) {
        Drawable drawable;
        int numItems = section.items.size();
        if (numItems == 0) {
            if (section.header != null) {
                drawable = section.header.getBackground();
                if ((drawable instanceof RoundedDrawable) && this.roundedCorners) {
                    ((RoundedDrawable) drawable).setCornerRadius(this.normalCornerRadius);
                }
            }
            return;
        }
        for (int i = 0; i < numItems; i++) {
            boolean hasWidgetState;
            Skin skinConfig;
            PinnableView line = section.items.get(i);
            // An item without a WidgetState tag is treated as interactive with no skin of its own.
            if (line.getTag() instanceof WidgetState) {
                WidgetState resource = (WidgetState) line.getTag();
                skinConfig = resource.config;
                hasWidgetState = resource.dirty;
            } else {
                hasWidgetState = true;
                skinConfig = null;
            }
            if (this.roundedCorners) {
                // The first-item check comes before the last-item check, so a single item is
                // handled here: edge 2 under a header, edge 3 without one.
                if (i == 0) {
                    if (section.header != null) {
                        if (section.header.background != null) {
                            int headerRadius = 0;
                            if (this.normalSkin != null) {
                                headerRadius = this.normalSkin.getCornerRadius();
                            }
                            // With items below it, the header keeps only its top corners so it
                            // joins the first item.
                            if (section.header.cornersRounded && headerRadius == 0) {
                                section.header.background.setCornerRadii(new float[]{this.normalCornerRadius, this.normalCornerRadius, this.normalCornerRadius, this.normalCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                            }
                        }
                        if (numItems > 1) {
                            drawable = createStateDrawable(0, skinConfig, hasWidgetState);
                        } else {
                            drawable = createStateDrawable(2, skinConfig, hasWidgetState);
                        }
                    } else {
                        if (numItems > 1) {
                            drawable = createStateDrawable(1, skinConfig, hasWidgetState);
                        } else {
                            drawable = createStateDrawable(3, skinConfig, hasWidgetState);
                        }
                    }
                } else if (i == numItems - 1) {
                    if (i % 2 == 0) {
                        drawable = createStateDrawable(2, skinConfig, hasWidgetState);
                    } else {
                        drawable = createSeparatorDrawable(2, skinConfig, hasWidgetState);
                    }
                } else if (i % 2 == 0) {
                    drawable = createStateDrawable(0, skinConfig, hasWidgetState);
                } else {
                    drawable = createSeparatorDrawable(0, skinConfig, hasWidgetState);
                }
            } else if (i % 2 == 0) {
                drawable = createStateDrawable(0, skinConfig, hasWidgetState);
            } else {
                drawable = createSeparatorDrawable(0, skinConfig, hasWidgetState);
            }
            line.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Returns -1 when nothing is focused or the focused view is no longer in any section.
     */
    @Override
    public final int getFocusedIndex() {
        if (this.focusedItem == null) {
            return -1;
        }
        return indexOfView(this.focusedItem);
    }

    /**
     * An index of -1 clears focus only when selectionEnabled is true; other negative values are
     * ignored. A non-negative index is located by subtracting each section's size. Example: with
     * section sizes 2 and 3, index 3 picks the second section's item 1. Any previous item is
     * deselected even when selection is off.
     */
    @Override
    public final void setFocusedIndex(int focusable) {
        if (focusable == -1 && this.selectionEnabled && this.focusedItem != null) {
            this.focusedItem.setSelected(false);
            this.focusedItem.clearFocus();
            this.focusedItem = null;
        } else if (focusable >= 0) {
            PinnableView focused;
            int offset = focusable;
            
            Iterator<SectionRow> it=sections.iterator();
            while(it.hasNext()){
                SectionRow row=it.next();    
                int rowSize = row.items.size();
                if (offset >= rowSize) {
                    offset -= rowSize;
                } else {
                    if (this.focusedItem != null) {
                        this.focusedItem.setSelected(false);
                    }
                    focused = row.items.get(offset);
                    this.focusedItem = focused;
                    if (this.selectionEnabled) {
                        focused.setSelected(true);
                    }
                    requestFocusOnItem();
                    return;
                }
            }

            // Reached only when the index is at least the total item count; the focus stays as it
            // was.
            KonyApplication.getLogger().log(2, TAG, "Invalid focused index to set at: " + focusable + " in segment ");
        }
    }


    /**
     * Entries are shared by every item and kept across removeAllSegments; clearContextMenuItems
     * empties them.
     */
    public final void addContextMenuItem(ContextMenuItem menuItem) {
        this.m_pContextMenuItems.add(menuItem);
    }

    public final void setContextMenuHandler(ContextMenuHandler menuhandler) {
        this.m_pContextMenuHandler = menuhandler;
    }

    /**
     * Rebuilds the menu for each long-press. An icon id of 0 means no icon.
     * Context.getDrawable(int) needs API level 21. The long-pressed view becomes focusedItem only
     * when entries exist; the handler receives just the menu entry, so the pressed view is read
     * through getFocusedView.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        if (!this.m_pContextMenuItems.isEmpty()) {
            Iterator<ContextMenuItem> it = this.m_pContextMenuItems.iterator();
            while (it.hasNext()) {
                ContextMenuItem menuItem = it.next();

                MenuItem item = menu.add(Menu.NONE, menuItem.id, Menu.NONE, menuItem.title);
                Drawable icon = menuItem.iconId != 0 ? getContext().getDrawable(menuItem.iconId) : null;
                if (icon != null) {
                    item.setIcon(icon);
                }
                
                item.setOnMenuItemClickListener(this);
            }
            this.focusedItem = (PinnableView)v;
        }
    }

    /**
     * The first entry with a matching id goes to the handler and the event is consumed. With no
     * handler or no match, false lets the platform handle it.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (this.m_pContextMenuHandler != null) {
            Iterator<ContextMenuItem> it = this.m_pContextMenuItems.iterator();
            while (it.hasNext()) {
                ContextMenuItem menuItem = it.next();
                if (item.getItemId() == menuItem.id) {
                    this.m_pContextMenuHandler.onItemClick(menuItem);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Should be set before applyLayout, which uses it once for margins.
     */
    @Override
    public final void setRoundedCorners(boolean rounded) {
        this.roundedCorners = rounded;
    }

    /**
     * There is no way to turn dividers off again. Divider views are added as items are added, and
     * indexInSection assumes a divider between every pair, so this must be called before any item
     * is added.
     */
    @Override
    public final void setDividers(int thickness, int color) {
        this.hasDividers = true;
        this.dividerThickness = thickness;
        this.dividerColor = color;
    }
    /**
     * Like the other skin setters, each call subtracts half the border width from the current
     * normal radius, which headers use.
     */
    @Override
    public final void setNormalSkin(Skin skin) {
        this.normalSkin = skin;
        int scaledBorderWidth=0;
        if(skin != null){
        scaledBorderWidth = skin.getBorderWidth();
        }
        this.normalCornerRadius-=scaledBorderWidth / 2.0f;
    }
    /**
     * Each call subtracts half the border width from the hover radius used by odd-row backgrounds.
     */
    @Override
    public final void setHoverSkin(Skin skin) {
        this.hoverSkin = skin;
        int scaledBorderWidth =0;
        if(skin!=null){
        scaledBorderWidth= skin.getBorderWidth();
        }
        this.hoverCornerRadius-=scaledBorderWidth / 2.0f;
    }

    /**
     * Each call subtracts half the border width from the pressed radius used by
     * createPressedDrawable.
     */
    @Override
    public final void  setPressedSkin(Skin skin) {
        this.pressedSkin = skin;
        int scaledBorderWidth=0;
        if(skin != null){
            scaledBorderWidth=skin.getBorderWidth();
        }
        this.pressedCornerRadius-=scaledBorderWidth / 2.0f;
    }

    public final void clearContextMenuItems() {
        this.m_pContextMenuItems.clear();
    }
        /*Segmented control specific*/

    @Override
    public final void setMode(int mode) {
        // Mode 2 gets a fresh empty list on every call, dropping any earlier selection list. Other
        // modes keep whatever list already exists.
        this.mode = mode;
        if (this.mode == 2) {
            this.selectedItems = new ArrayList<PinnableView>(1);
        }
    }

    /**
     * See toggleItem: this text is applied when an item becomes selected.
     */
    @Override
    public final void setUnselectedText(String text) {
        this.unselectedText = text;
    }

    @Override
    public final void setSelectedText(String text) {
        this.selectedText = text;
    }

    /**
     * Mode 1 scans every item in order for the one whose WidgetState resource is selectedWidget
     * and returns its flat position. Mode 2 maps the selected list, in selection order, to flat
     * indices. Mode 0, no selection and a missing list all return null.
     */
    @Override
    public final int[] getSelectedIndices() {
        if (this.mode == 1) {
            if (this.selectedWidget == null) {
                return null;
            }
            int position = 0;
            for (SectionRow section : this.sections) {
                for (PinnableView item : section.items) {
                    if (item.getTag() instanceof WidgetState && ((WidgetState) item.getTag()).resource == this.selectedWidget) {
                        return new int[]{position};
                    }
                    position++;
                }
            }
            return null;
        } else if (this.mode != 2) {
            return null;
        } else {
            int i;
            if (this.selectedItems == null) {
                return null;
            }
            int[] indices = new int[this.selectedItems.size()];
            for (i = 0; i < indices.length; i++) {
                indices[i] = indexOfView((View) this.selectedItems.get(i));
            }
            return indices;
        }
    }

    /**
     * Views come back in the order they were selected. The result is null unless setMode(2)
     * created the list.
     */
    @Override
    public final View[] getSelectedViews() {
        if (this.selectedItems == null) {
            return null;
        }
        View[] result = new View[this.selectedItems.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (View) this.selectedItems.get(i);
        }
        return result;
    }


    /**
     * Each flat index is mapped to an item by walking the sections; indices past the end are
     * ignored. Mode 2 replaces the whole selection first, and toggling means a repeated index
     * cancels itself: {1, 1} leaves item 1 unselected. In mode 1 the last valid index wins and
     * becomes the focused item.
     */
    @Override
    public final void setSelectedIndices(int[] indices) {
        if (this.mode != 0) {
            View item;
            if (this.mode == 2) {
                clearSelection();
            }
            for (int index : indices) {
                item = null;
                for (SectionRow section : this.sections) {
                    ArrayList<PinnableView> items = section.items;
                    int m = items.size();
                    if (index < m) {
                        item = (View) items.get(index);
                        break;
                    } else {
                        index -= m;
                    }
                }
                if (item != null) {
                    toggleItem(item);
                    if (this.mode == 1) {
                        this.focusedItem = (PinnableView) item;
                    }
                }
            }
        }
    }



    /**
     * Resets each selected resource's image source and tag. Mode 2 needs the list created by
     * setMode(2). Mode 1 also drops focus. In mode 0 nothing changes.
     */
    @Override
    public final void clearSelection() {
        ImageItemView widget;
        if (this.mode == 2) {
            for (View item : this.selectedItems) {
                widget = ((WidgetState) item.getTag()).resource;
                widget.setImageSource(this.selectedText);
                widget.setTag(UNSELECTED);
            }
            this.selectedWidget = null;
            this.selectedItems.clear();
        } else if (this.mode == 1 && this.selectedWidget != null) {
            widget = this.selectedWidget;
            widget.setImageSource(this.selectedText);
            widget.setTag(UNSELECTED);
            this.selectedWidget = null;
            this.focusedItem = null;
        }
    }

    /**
     * Flips one item's selection and returns false only when mode 2 deselects it. In mode 1,
     * clicking the already selected item changes nothing and still returns true; selecting a new
     * one reverts the previous resource first. The item's tag must be a WidgetState whose resource
     * carries a Boolean tag.
     */
    private boolean toggleItem(View item) {
        PinnableView pinnableView = (PinnableView) item;
        ImageItemView resource = ((WidgetState) pinnableView.getTag()).resource;
        boolean selected = ((Boolean) resource.getTag()).booleanValue();
        boolean isSelected = true;
        if (selected) {
            if (this.mode == 2) {
                this.selectedWidget = null;
                resource.setImageSource(this.selectedText);
                resource.setTag(UNSELECTED);
                this.selectedItems.remove(item);
                isSelected = false;
            }
        } else {
            resource.setImageSource(this.unselectedText);
            resource.setTag(SELECTED);
            if (this.mode == 1) {
                if (this.selectedWidget != null) {
                    this.selectedWidget.setImageSource(this.selectedText);
                    this.selectedWidget.setTag(UNSELECTED);
                }
                this.selectedWidget = resource;
            } else {
                this.selectedItems.add(pinnableView);
            }
        }

        return isSelected;
    }

    @Override
    public final View asView() {
        return this;
    }
    /**
     * Rebuilds the styles even after applyLayout has run, because it calls refreshLayout directly.
     */
    @Override
    public final void reapplyStyles() {
        refreshLayout();
    }

    @Override
    public final void reset() {
    }

    /**
     * The flag is not used; every call restyles all sections.
     */
    @Override
    public final void refresh(boolean flag) {
        refreshLayout();
    }

    @Override
    public final String getWidgetType() {
        return "KonySegmentUI";
    }

    /**
     * Flat index of an item across all sections. Example: with section sizes 2 and 3, the second
     * section's item 1 gives 3. Headers, dividers and dropped items are not counted; -1 means the
     * view is not present.
     */
    private int indexOfView(View view) {
        int previousRowItems = 0;
        for (SectionRow section : this.sections) {
            int index = section.items.indexOf(view);
            if (index != -1) {
                return previousRowItems + index;
            }
            previousRowItems += section.items.size();
        }
        return -1;
    }

    /**
     * Requesting focus in touch mode needs the view to be focusable in touch mode, so the flag is
     * set just for the request and then cleared.
     */
    @Override
    public final void setFocus() {
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    /**
     * The currently focused item keeps its selected state until the focus next changes.
     */
    @Override
    public final void setSelectionEnabled(boolean selection) {
        this.selectionEnabled = selection;
    }

    /**
     * Restores input focus to the remembered item when the view is attached again, such as after a
     * screen returns.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.focusedItem != null && this.selectionEnabled) {
            KonyApplication.getLogger().log(1, TAG, "Enter onAttachedToWindow");
            requestFocusOnItem();
        }
    }

    /**
     * Callers must ensure focusedItem is not null. Uses the same touch-mode toggle as setFocus, on
     * the item.
     */
    private void requestFocusOnItem() {
        this.focusedItem.setFocusableInTouchMode(true);
        this.focusedItem.requestFocus();
        this.focusedItem.setFocusableInTouchMode(false);
    }


    @Override
    public final void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
    @Override
    public final void setSegmentListener(SegmentListener segmentListener) {
        this.segmentListener = segmentListener;
    }

    /**
     * Creates the section if needed and appends the label to it. indexInSection counts the header
     * as child 0, so the header should be added before the section's items. Header padding reuses
     * the item side padding plus 2 pixels, with 3 pixels at top and bottom.
     */
    @Override
    public final void addHeader(String label,int index) {
        LabelCell section = new LabelCell(this.context);
        section.labelView.setText(label);
        SectionRow row=null;
        if(index<sections.size()){
        row = this.sections.get(index);
        }
        if (row == null) {
            row = this.createSection(index);
        }
        row.header=section;
        row.addView(section);
        section.setPadding(padding[0] + 2, 3, padding[2] + 2, 3);
    }


}
