/*
 * Turns a SegmentModel into RecyclerView rows. Subclasses supply the header, footer, custom and
 * text views and fill template rows through the abstract hooks. createRowHolder picks a view for
 * each row type and clones widget templates, keeping each clone in activeWidgets. bindRowHolder
 * then sets content, a background or state-list drawable, click handling and accessibility,
 * caching drawables on the RowHolder across rebinds. The onRow* methods, moveRow and
 * toggleSelection change the model or row state and send the matching notify calls. clearWidgets
 * releases the tracked clones.
 */
package app.recycler;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ImageItemView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.WidgetBase;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class WidgetAdapter extends RecyclerView.Adapter {
  SegmentModel model;
  /**
   * Holds every container built by the clone branch of createRowHolder; stopAnimations walks it
   * and clearWidgets empties it.
   */
  private ArrayList<WidgetBase> activeWidgets = new ArrayList<>();
  private LuaWidget parentWidget;

  private Drawable transparentDrawable;
  private StateListDrawable rowStateDrawable;
  private StateListDrawable altRowStateDrawable;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindRowHolder((RowHolder) holder,position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createRowHolder(parent,viewType);
  }

  public WidgetAdapter(SegmentModel model, LuaWidget parentWidget) {
    this.model = model;
    this.parentWidget = parentWidget;
    transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
    // transparentDrawable must exist before these calls, since both state lists add it as their
    // selected layer.
    buildRowStates();
    buildAltRowStates();
  }

  /**
   * footerSkin wins over focusSkin; the result is null when neither skin is set.
   */
  private Drawable resolveBackground() {
    return (model.footerSkin != null) ? model.footerSkin.getBackgroundDrawable() :
      (model.focusSkin != null) ? model.focusSkin.getBackgroundDrawable() : null ;
  }

  /**
   * A StateListDrawable uses the first entry whose states match, so selected (transparent) is
   * checked before pressed, and pressed before enabled.
   */
  public final void buildRowStates() {
    Drawable selectedDrawable = (model.selectedSkin != null) ? model.selectedSkin.getBackgroundDrawable() : null;
    Drawable pressedDrawable = resolveBackground();
    rowStateDrawable = new StateListDrawable();
    rowStateDrawable.addState(PullRefreshRecyclerView.STATE_SELECTED, transparentDrawable);
    rowStateDrawable.addState(PullRefreshRecyclerView.STATE_PRESSED, pressedDrawable);
    rowStateDrawable.addState(PullRefreshRecyclerView.STATE_ENABLED, selectedDrawable);
  }

  /**
   * Same layering as buildRowStates, but the enabled layer comes from headerSkin, the skin used
   * for alternate rows.
   */
  public final void buildAltRowStates() {
    Drawable selectedDrawable = (model.headerSkin != null) ? model.headerSkin.getBackgroundDrawable() : null;
    Drawable pressedDrawable = resolveBackground();
    altRowStateDrawable = new StateListDrawable();
    altRowStateDrawable.addState(PullRefreshRecyclerView.STATE_SELECTED, transparentDrawable);
    altRowStateDrawable.addState(PullRefreshRecyclerView.STATE_PRESSED, pressedDrawable);
    altRowStateDrawable.addState(PullRefreshRecyclerView.STATE_ENABLED, selectedDrawable);
  }

  /**
   * viewType is the row key returned by getItemViewType, resolved back to a row with getRowByKey.
   * A template that has a controller name and no parent gets parentWidget as its parent before any
   * view is taken from it.
   */
  public RowHolder createRowHolder(ViewGroup parent, int viewType) {
    SegmentRowData row = model.getRowByKey(viewType);
    if(row.widgetTemplate != null &&
      row.widgetTemplate.getTable("_konyControllerName") != LuaNil.nil &&
        row.widgetTemplate.getParent() == null) {
      row.widgetTemplate.parentWidget = parentWidget;
    }
    WidgetBase widgetContainer = null;
    View widget;
    if(row.hidden)
    {
      widget = (row.widgetTemplate == null)?createHeaderView() :row.widgetTemplate.getWidget() ;
    }
    else if(row.selected)
    {
      widget = (row.widgetTemplate == null)?createFooterView() :row.widgetTemplate.getWidget() ;
    }
    else if(row.enabled && row.widgetTemplate == null) {
      // custom row but retain the default text view
      widget = createCustomView(row);
    } else {
      // Each holder gets its own clone of the template, parented to parentWidget, so recycled rows
      // do not share widget state.
      if(!row.hidden && !row.selected) {
        widgetContainer = (WidgetBase) row.widgetTemplate.createClone(parentWidget);
        if(widgetContainer instanceof FlexContainer2) {
          ValueConverter.applyLayout(widgetContainer, parentWidget);
        }
      } else {
        widgetContainer = row.widgetTemplate;
      }
      widget = widgetContainer.getWidget();
      activeWidgets.add(widgetContainer);
    }

    // widgetContainer stays null for header, footer and custom views, so those holders have no
    // widget to populate or clean up.
    RowHolder holder = new RowHolder(widget,widgetContainer);

    // handle possible flex layout
    if(widgetContainer instanceof FlexContainer2) {
      holder.needsLayout = ValueConverter.requiresLayout(holder.widget);
      if (holder.needsLayout) {
        ValueConverter.applyLayout(widgetContainer, parentWidget);
      }
    }
    return holder;
  }


  /**
   * Besides row data, the holder caches the skin and drawables from its last bind, so a rebind
   * with unchanged skins reuses them instead of building new ones.
   */
  public final class RowHolder extends RecyclerView.ViewHolder {
    protected Skin skin;
    protected StateListDrawable normalStateCache;
    protected StateListDrawable currentState;
    protected StateListDrawable selectedStateDrawable;
    public LuaTable rowData;
    public LuaTable rowStyle;
    public LuaTable rowEvents;
    public int rowIndex;
    public LuaTable rowExtras;
    protected Drawable backgroundDrawable;
    protected StateListDrawable altSelectedDrawable;
    private boolean needsLayout = false;
    public final WidgetBase widget;

    public RowHolder(View itemView, WidgetBase widget) {
      super(itemView);
      this.widget = widget;
    }
  }

  /**
   * Stops early when the row or view is null. Hidden and selected rows keep their template's look
   * and get only the common tail. Enabled rows get a plain background, and the remaining rows get
   * a state list.
   */
  public void bindRowHolder(RowHolder holder, int position) {
    final View itemView = holder.itemView;
    final SegmentRowData row = model.getRow(position);
    if(null == row || null == itemView) {
      return;
    }
    // section headers and footers keep the background of their own template
    if(!row.hidden && !row.selected) {
      if(row.enabled) {
        if(row.widgetTemplate == null) {
          // default text view
          TextView textView = (TextView)itemView;
          // For default text rows dataTable holds a String; template rows hold a LuaTable instead.
          String text = (String)row.dataTable;
          textView.setText(text);
          String description = getAccessibilityLabel(row.configTable,text);
          textView.setContentDescription(description);
        } else {
          holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,row.configTable);
          populateRow(holder,((LuaTable)row.dataTable).map,row.widgetTemplate);
        }
        if(row.configTable != null) {
          itemView.setFocusable(true);
        }
        RowState style = row.rowStyle;
        Skin rowSkin = (style != null) ? style.skin : null;
        // The background is fetched again only when the row's skin differs from the one cached on
        // the holder.
        if(rowSkin != null) {
          if(rowSkin != holder.skin) {
            // the row skin overrides regular skin
            holder.backgroundDrawable = rowSkin.getBackgroundDrawable();
            holder.skin = rowSkin;
          }
        } else {
          // Rebuilds when nothing is cached, or when the cached skin differs from model.rowSkin
          // and either the holder holds a skin and background or the model has a row skin. For
          // example, a holder showing the default gradient (skin null) with model.rowSkin null
          // keeps its gradient.
          if(holder.backgroundDrawable == null || holder.skin != model.rowSkin
            && (holder.backgroundDrawable != null && holder.skin != null || model.rowSkin != null)) {
            if(model.rowSkin != null) {
              Drawable drawable = model.rowSkin.getBackgroundDrawable();
              // A row skin whose background is not a RoundedDrawable leaves the holder with a null
              // background.
              RoundedDrawable gradient = (drawable instanceof RoundedDrawable) ?
                (RoundedDrawable)drawable : null;
              holder.backgroundDrawable = gradient;
              holder.skin = model.rowSkin;
            } else {
              // default blue to white gradient
              holder.backgroundDrawable = new RoundedDrawable(180, new int[]{Color.BLUE, Color.WHITE},
                new float[]{0, 1f});
              holder.skin = null;
            }
          }
        }
        Drawable background = holder.backgroundDrawable;
        itemView.setBackgroundDrawable(background);
      }
      else {
        RowState style = row.rowStyle;
        holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,row.configTable);
        populateRow(holder,((LuaTable)row.dataTable).map,row.widgetTemplate);
        RowState currentStyle = row.rowStyle;
        Skin rowSkin = (currentStyle != null) ? currentStyle.skin : null;
        // dockedDrawable is non-null only when the row skin differs from the skin cached on the
        // holder.
        Drawable dockedDrawable = (rowSkin != null && rowSkin != holder.skin) ? rowSkin.getBackgroundDrawable() : null;
        Drawable selectedDrawable;
        // The normal-state cache is kept only when there is no selected skin; otherwise it is
        // cleared so a fresh list is built below.
        if(model.selectedSkin == null && holder.normalStateCache != null) {
          selectedDrawable = null;
        } else {
          selectedDrawable = (model.selectedSkin != null) ? model.selectedSkin.getBackgroundDrawable() : null;
          holder.normalStateCache = null;
        }
        Drawable headerDrawable;
        // This holds whenever headerSkin is set, and then the alternate cache is cleared, so
        // alternate rows rebuild their list on every bind.
        if((model.headerSkin != null && (model.headerSkin != null || holder.altSelectedDrawable == null))){
          headerDrawable = (model.headerSkin != null) ? model.headerSkin.getBackgroundDrawable() : null;
          holder.altSelectedDrawable = null;
        } else {
          headerDrawable = null;
        }
        Drawable pressedDrawable = null;
        if(model.footerSkin != null || model.focusSkin != null) {
          pressedDrawable = (model.footerSkin != null) ? model.footerSkin.getBackgroundDrawable() : (model.focusSkin != null) ? model.focusSkin.getBackgroundDrawable() : null;
        }
        ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        StateListDrawable stateListDrawable;
        // override selected state for docked skin
        if(rowSkin != null) {
          // An unchanged row skin reuses the list built for it on an earlier bind.
          if(dockedDrawable == null && holder.skin != null) {
            stateListDrawable = holder.selectedStateDrawable;
          } else {
            stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(PullRefreshRecyclerView.STATE_SELECTED,
              transparentDrawable);
            stateListDrawable.addState(PullRefreshRecyclerView.STATE_PRESSED, pressedDrawable);
            stateListDrawable.addState(PullRefreshRecyclerView.STATE_ENABLED, dockedDrawable);
            holder.selectedStateDrawable = stateListDrawable;
          }
        } else {
          // odd rows use the alternate skin when one is set
          int[] section;
          // Second element of the section position is the index within the section, so with a
          // header skin the rows at odd indexes, such as {0, 3} (3 % 2 = 1), take the alternate
          // list.
          boolean isAlternate = model.headerSkin != null && (section = model.toSectionPosition(position)) != null && (section[1] % 2) != 0;
          if(isAlternate) {
            if(holder.altSelectedDrawable != null) {
              stateListDrawable = holder.altSelectedDrawable;
            } else {
              stateListDrawable = new StateListDrawable();
              stateListDrawable.addState(PullRefreshRecyclerView.STATE_SELECTED,
                transparentDrawable);
              stateListDrawable.addState(PullRefreshRecyclerView.STATE_PRESSED, pressedDrawable);
              stateListDrawable.addState(PullRefreshRecyclerView.STATE_ENABLED, headerDrawable);
              holder.altSelectedDrawable = stateListDrawable;
            }
          } else if(selectedDrawable == null && holder.normalStateCache != null) {
            stateListDrawable = holder.normalStateCache;
          } else {
            stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(PullRefreshRecyclerView.STATE_SELECTED,
              transparentDrawable);
            stateListDrawable.addState(PullRefreshRecyclerView.STATE_PRESSED, pressedDrawable);
            stateListDrawable.addState(PullRefreshRecyclerView.STATE_ENABLED, selectedDrawable);
            holder.normalStateCache = stateListDrawable;
          }
        }
        holder.currentState = stateListDrawable;
        itemView.setBackgroundDrawable(stateListDrawable);
        // set click selectable/non-selectable
        int headerCount = model.headerCount;
        // A row style with isSelected false disables the view and gets no click listener. Other
        // rows share itemClickListener, and the accessibility delegate is attached only when
        // headerCount is 1 or 2.
        if(style != null && !style.isSelected) {
          itemView.setEnabled(false);
        } else {
          itemView.setEnabled(true);
          itemView.setOnClickListener(itemClickListener);
          if (headerCount == 2 || headerCount == 1) {
            ViewCompat.setAccessibilityDelegate(itemView, accessibilityDelegate);
          }
        }
        // update current selection state if required
        if(model.hasFooters && model.selectedSection != -1 && model.selectedRow != -1) {
          int selectedIndex = model.toFlatIndex(model.selectedSection,model.selectedRow);
          if(selectedIndex == position) {
            Drawable selectedBackground = resolveBackground();
            if(selectedBackground != null) {
              itemView.setBackgroundDrawable(selectedBackground);
            }
            selectedHolder = holder;
          }
        }
      }
    }
    row.itemView = itemView;
    // attempt layout request if any
    if (itemView instanceof ContainerView && holder.needsLayout) {
      itemView.post(new LayoutPostRunnable(this, itemView));
    }

    // The tag lets listeners get back from the clicked view to its holder.
    itemView.setTag(holder);

    if(row.configTable != null) {
      Object val = row.configTable.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
      // The a11y-hidden value must be a Boolean when present. NO_HIDE_DESCENDANTS replaces NO and
      // hides the whole row subtree; before Jelly Bean only the content description is cleared.
      if (val != LuaNil.nil && ((Boolean)val)) {
        if (KonyMain.mSDKVersion >= VERSION_CODES.JELLY_BEAN) {
          itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
          itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
          itemView.setContentDescription("");
        }
      } else if (KonyMain.mSDKVersion >= VERSION_CODES.JELLY_BEAN) {
        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
      }
    } else if (KonyMain.mSDKVersion >= VERSION_CODES.JELLY_BEAN) {
      itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }
  }

  private AccessibilityDelegateCompat accessibilityDelegate = new SelectionAccessibilityDelegate(this);

  protected abstract View createCustomView(SegmentRowData row);
  protected abstract void populateRow(RowHolder holder, Hashtable data,WidgetBase container);
  protected abstract String getAccessibilityLabel(Object configTable, String text);
  protected abstract View createHeaderView();
  protected abstract View createFooterView();
  protected abstract void notifySelection(int section, int row, boolean selectionState);

  @Override
  public int getItemCount() {
    return model.getRowCount();
  }


  @Override
  public int getItemViewType(int position) {
    // -1 is returned for an empty model; otherwise the row type is passed to createRowHolder as
    // viewType.
    if(model.getRowCount() == 0) {
      return -1;
    }
    return model.getRowType(position);
  }



  /**
   * Cleans up every tracked container, then releases the cloned ones in one batch and clears the
   * list. RecyclerView throws IllegalStateException when notified during layout or scroll; that
   * case is logged rather than thrown.
   */
  public final void clearWidgets() {
    ArrayList<LuaWidget> clonedWidgets = null;
    for(WidgetBase widgetContainer : activeWidgets) {
      widgetContainer.cleanup();
      if(widgetContainer.isJsObjectCloneCreated()) {
        if(null == clonedWidgets) {
          clonedWidgets = new ArrayList<LuaWidget>();
        }
        clonedWidgets.add(widgetContainer);
      }
    }
    if(clonedWidgets != null) {
      ValueConverter.releaseClones(parentWidget, clonedWidgets);
    }
    activeWidgets.clear();
    try {
      // getItemCount reads the model at this moment, so the removed range matches the current row
      // count.
      this.notifyItemRangeRemoved(0, this.getItemCount());
    } catch(IllegalStateException ise) {
      KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
    }



  }

  public final void stopAnimations() {
    for(WidgetBase widgetContainer : activeWidgets) {
      widgetContainer.cleanAnimations(true);
    }
  }

  protected final void onRowInserted(int section,int row,int op) {
    try {
      // A section and row that do not map to a flat index (-1) fall back to a full refresh.
      int flatIndex = model.toFlatIndex(section,row);
      if(flatIndex == -1) {
        this.notifyDataSetChanged();
      } else {
        this.notifyItemRangeInserted(flatIndex, 1);
      }
    } catch(IllegalStateException ise) {
      KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
    }

  }

  /**
   * Takes a flat index directly; -1 again means a full refresh instead of a range removal.
   */
  protected final void onRowRemoved(int flatIndex, int count) {
    try {
      if(flatIndex == -1) {
        this.notifyDataSetChanged();
      } else {
        this.notifyItemRangeRemoved(flatIndex, count);
      }
    } catch(IllegalStateException ise) {
      KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
    }

  }

  protected final void onRowChanged(int section,int row,int op) {
    try {
      int flatIndex = model.toFlatIndex(section,row);
      if(flatIndex == -1) {
        this.notifyDataSetChanged();
      } else {
        this.notifyItemRangeChanged(flatIndex, 1);
      }
    } catch(IllegalStateException ise) {
      KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
    }



  }


  private View.OnClickListener itemClickListener = new RowClickListener(this);

  /**
   * With headerCount 1 only one row stays expanded: the previous focused row is collapsed, its
   * image is reset from its subtitle, and its position is refreshed. A row that is already
   * expanded stays expanded. In other modes the row simply flips. Returns the row's new expanded
   * state, or false when no row exists at the position.
   */
  final boolean toggleSelection(RowHolder holder) {
    SegmentRowData row = null;
    try {
      int position = holder.getAdapterPosition();
      row = model.getRow(position);
      if(null == row) {
        return false;
      }
      int headerCount = model.headerCount;
      if (headerCount == 1) {
        if (!row.expanded) {
          if (model.focusedRow != null) {
            // collapse old one
            SegmentRowData previous = model.focusedRow;
            previous.expanded = false;
            ImageView container = (ImageView) previous.rowStyle.view;
            if (container instanceof ImageItemView) {
              ((ImageItemView) container)
                .setImageSource(previous.rowStyle.subtitle);
            } else if (container != null) {
              container.setImageDrawable(Skin.loadDrawable(previous.rowStyle.subtitle));
            }
            // position is reused here to hold the index of the previous focused row.
            position = model.indexOfRow(model.focusedRow);
            if (position != -1) {
              this.notifyItemChanged(position);
            }
          }
          row.expanded = true;
        }
        model.focusedRow = row;
      } else {
        row.expanded = !row.expanded;
      }
    } catch(IllegalStateException ise) {
      KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
    }

    return row != null ? row.expanded : false;
  }

  public final void moveRow(int from,int to) {
    try {
      // Both flat positions must map to a section position; otherwise neither the model nor the
      // adapter changes.
      int fromIndex[] = model.toSectionPosition(from);
      int toIndex[] = model.toSectionPosition(to);
      if(fromIndex != null && toIndex != null) {
        model.moveEntry(fromIndex, toIndex);
        this.notifyItemMoved(from, to);
      }
    } catch(IllegalStateException ise) {
      KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
    }

  }

  /**
   * Set by bindRowHolder to the holder bound at the model's current selection.
   */
  RowHolder selectedHolder = null;
}
