/*
 * Turns SegData rows into list views, creating text-row or widget-row views for new slots and
 * rebinding recycled views on later calls. Each view's tag becomes a ViewHolder that caches the
 * background and state-list drawables built from the subclass's skins, so recycled views reuse
 * them unless the row skin changes. Widgets created for rows are tracked in activeWidgets until
 * clearViews cleans them up and releases cloned ones. For widget rows getView also picks the
 * background, sets the enabled, click and accessibility state, applies the focus highlight, and in
 * modes 1 and 2 shows a selection image. Subclasses supply row view creation, selection handling
 * and the four skins.
 */
package app.recycler;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ImageItemView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.WidgetBase;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;

public abstract class SegAdapter extends BaseAdapter {
  /**
   * Stored as the view tag; as a SegViewTag it also carries section, row and position, which
   * CoverFlowView.onViewAttached reads back. lastRowSkin decides whether the row-skin state list
   * must be rebuilt.
   */
  final class ViewHolder extends SegViewTag {
    private WidgetBase widget;
    protected Skin lastRowSkin;
    protected StateListDrawable background;
    protected StateListDrawable normalStateDrawable;
    protected StateListDrawable altStateDrawable;
    protected StateListDrawable rowStateDrawable;
    protected Drawable altDrawable;
    protected Drawable normalDrawable;
    protected Drawable focusDrawable;
    protected Drawable emptyDrawable;
    /**
     * True only for FlexContainer2 row widgets that ValueConverter says need layout; it makes
     * getView post a LayoutRequester.
     */
    private boolean needsLayout = false;
  }

  private static int sequence;

  /**
   * Every widget handed to a row view, kept so clearViews can clean each one up.
   */
  private ArrayList<WidgetBase> activeWidgets = new ArrayList<>();

  protected SegState state;
  private SegData segData;
  private ArrayList<Object> viewTypes;

  /**
   * Set in mode 1 when a selected row is bound; resetHighlight clears it together with
   * highlightedView.
   */
  SegState.SegRow highlightedRow = null;

  View highlightedView = null;

  /**
   * A single listener and delegate instance is shared by all rows; they tell rows apart through
   * the holder in the view tag.
   */
  private View.OnClickListener itemClickListener = new SegItemClickListener(this);

  private AccessibilityDelegateCompat accessibilityDelegate = new SegAccessibilityDelegate(this);

  public SegAdapter(SegState state, ArrayList<Object> viewTypes) {
    this.state = state;
    segData = state.segData;
    this.viewTypes = viewTypes;
  }

  public final void resetHighlight() {
    highlightedRow = null;
    highlightedView = null;
  }

  public final void clearViews() {
    KonyApplication.getLogger().log(0, "KonyBaseAdaptor", "***Cleaning LuaSegUI Adapter Views***");
    ArrayList<LuaWidget> uiWidgetsToRelease = null;
    // Every tracked widget is cleaned up; those with a cloned script object are also collected so
    // they can be released in one call.
    for (WidgetBase w : activeWidgets) {
      w.cleanup();
      if (w.isJsObjectCloneCreated()) {
        if (uiWidgetsToRelease == null) {
          uiWidgetsToRelease = new ArrayList<>();
        }
        uiWidgetsToRelease.add(w);
      }
    }

    if (uiWidgetsToRelease != null) {
      ValueConverter.releaseClones(state, uiWidgetsToRelease);
    }

    // Emptying the list keeps a second clearViews from cleaning the same widgets again.
    activeWidgets.clear();
  }

  @Override
  public int getCount() {
    // A null row list counts as zero rows.
    if (segData.rows != null) {
      return segData.rows.size();
    }
    return 0;
  }

  @Override
  public Object getItem(int arg0) {
    return null;
  }

  @Override
  public long getItemId(int arg0) {
    // The position itself serves as the id, so ids are not stable across data changes.
    return arg0;
  }

  protected abstract View createTextRowView(SegState.SegTextRow row);

  protected abstract View createWidgetRowView(SegState.SegTextRow row);

  protected abstract void onRowSelected(int section, int row2, int pos, boolean selected);

  public abstract Skin getSkin();

  public abstract Skin getSelectedSkin();

  public abstract Skin getFooterSkin();

  public abstract Skin getRowSkin();

  @Override
  public int getItemViewType(int position) {
    // Each row carries its own view type; -1 is returned only when there are no rows.
    if (segData.rows != null) {
      return segData.rows.get(position).viewType;
    }
    return -1;
  }

  @Override
  public int getViewTypeCount() {
    // At least 1 is returned, because ListView does not accept a view type count below one.
    if (viewTypes != null) {
      final int size = viewTypes.size();
      if (size > 0) {
        return size;
      }
    }
    return 1;
  }

  private static void setHiddenFromAccessibility(View v, Object arg) {
    // Any value other than the nil marker or false hides the view. On API 16+ the second call
    // replaces the first, hiding the view and its descendants; older releases fall back to an
    // empty content description.
    if (arg != LuaNil.nil && (Boolean) arg != false) {
      if (KonyMain.mSDKVersion >= 16) {
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
      } else {
        v.setContentDescription("");
      }
    } else {
      if (KonyMain.mSDKVersion >= 16) {
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
      }
    }
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    SegState.SegRow row = segData.rows.get(position);
    Drawable rd = null;
    Drawable nd = null;
    Drawable ad = null;
    Drawable fd = null;
    Drawable ed = null;
    Skin skin = null;
    ViewHolder holder;
    if (row.cell instanceof SegState.SegTextRow) {
      SegState.SegTextRow textRow = (SegState.SegTextRow) row.cell;
      if (view == null) {
        holder = new ViewHolder();
        // layoutKind 0 means a plain text view; any other value builds a widget view whose tag
        // holds its WidgetBase at this point.
        if (textRow.layoutKind == 0) {
          view = createTextRowView(textRow);
        } else {
          view = createWidgetRowView(textRow);
          holder.widget = (WidgetBase) view.getTag();
          activeWidgets.add(holder.widget);
        }
      } else {
        // A recycled view's tag is the ViewHolder set at the end of this method; for layoutKind 0
        // the view must be a TextView.
        holder = (ViewHolder) view.getTag();
        if (textRow.layoutKind == 0) {
          TextView tv = (TextView) view;
          tv.setText(textRow.text);
        } else {
          holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, textRow.accessibilityConfig);
          state.bindWidget(holder.widget, textRow.widgetInfo.map, textRow.template);
        }
      }
      if (textRow.accessibilityConfig != null) {
        setHiddenFromAccessibility(
            view,
            textRow.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
      } else if (KonyMain.mSDKVersion >= 16) {
        // Resetting to AUTO clears any hidden flag left from an earlier row bound to this recycled
        // view.
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
      }
      holder.section = textRow.rowInfo.section;
      holder.row = textRow.rowInfo.row;
    } else {
      StateListDrawable drawable;
      SegState.SegWidgetRow widgetRow = (SegState.SegWidgetRow) row.cell;
      SegRowData widgetData = widgetRow.widgetData;
      skin = widgetData != null ? widgetData.skin : null;
      Skin lrs = null;
      if (view == null) {
        holder = new ViewHolder();
        // Normal comes from getSkin and alternate from getFooterSkin; for the focused state the
        // row skin is preferred over the selected skin, and pressed always shows transparent.
        Skin normal = getSkin();
        Skin alt = getFooterSkin();
        Skin focus = getSelectedSkin();
        lrs = getRowSkin();
        if (skin != null) {
          rd = skin.getBackgroundDrawable();
        }
        if (normal != null) {
          nd = normal.getBackgroundDrawable();
        }
        if (alt != null) {
          ad = alt.getBackgroundDrawable();
        }
        if (lrs != null) {
          fd = lrs.getBackgroundDrawable();
        } else if (focus != null) {
          fd = focus.getBackgroundDrawable();
        }
        ed = new ColorDrawable(Color.TRANSPARENT);
        WidgetBase template = widgetRow.template;
        // The template is created lazily and stored on the row so that later bindings of this row
        // reuse it.
        if (template == null) {
          template = state.newWidget();
          widgetRow.template = template;
        }
        // Each new view gets its own clone of the template, which is bound to the row's data
        // before its view is taken.
        holder.widget = (WidgetBase) template.createClone(state);
        holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, widgetRow.accessibilityConfig);
        state.bindWidget(holder.widget, widgetRow.widgetInfo.map, widgetRow.template);
        view = holder.widget.getWidget();
        activeWidgets.add(holder.widget);
        if (holder.widget instanceof FlexContainer2) {
          ValueConverter.applyLayout(holder.widget, state);
          holder.needsLayout = ValueConverter.requiresLayout(holder.widget);
        }
      } else {
        holder = (ViewHolder) view.getTag();
        holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, widgetRow.accessibilityConfig);
        state.bindWidget(holder.widget, widgetRow.widgetInfo.map, widgetRow.template);
        // The row skin's drawable is fetched only when the skin differs from the last one applied;
        // otherwise the cached state list is reused below.
        if (skin != null && holder.lastRowSkin != skin) {
          rd = skin.getBackgroundDrawable();
        }
        nd = holder.normalDrawable;
        ad = holder.altDrawable;
        fd = holder.focusDrawable;
        ed = holder.emptyDrawable;
        lrs = holder.lastRowSkin;
      }
      int effectivePos = position;
      // When headers are present, the header rows up to and including this section are not
      // counted: position 5 in section 1 gives 5 - (1 + 1) = 3.
      if (widgetRow.rowInfo.headerIndex != -1) {
        effectivePos -= widgetRow.rowInfo.section + 1;
      }
      // Background precedence is the row skin, then the alternate skin for odd rows, then the
      // normal skin; for example, row 3 with a footer skin set uses the alternate state list.
      if (skin != null) {
        // Rebuilt when nothing is cached or the row skin changed since the last bind.
        if (holder.rowStateDrawable == null || lrs != skin) {
          drawable = new StateListDrawable();
          // StateListDrawable uses the first matching state, so pressed wins over focused, which
          // wins over enabled.
          drawable.addState(SegSkins.STATE_PRESSED, ed);
          drawable.addState(SegSkins.STATE_FOCUSED, fd);
          drawable.addState(SegSkins.STATE_ENABLED, rd);
          holder.rowStateDrawable = drawable;
        } else {
          drawable = holder.rowStateDrawable;
        }
      } else if ((ad != null) && (widgetRow.rowInfo.row % 2) != 0) {
        if (holder.altStateDrawable == null) {
          drawable = new StateListDrawable();
          drawable.addState(SegSkins.STATE_PRESSED, ed);
          drawable.addState(SegSkins.STATE_FOCUSED, fd);
          drawable.addState(SegSkins.STATE_ENABLED, ad);
          holder.altStateDrawable = drawable;
        } else {
          drawable = holder.altStateDrawable;
        }
      } else {
        if (holder.normalStateDrawable == null) {
          drawable = new StateListDrawable();
          drawable.addState(SegSkins.STATE_PRESSED, ed);
          drawable.addState(SegSkins.STATE_FOCUSED, fd);
          drawable.addState(SegSkins.STATE_ENABLED, nd);
          holder.normalStateDrawable = drawable;
        } else {
          drawable = holder.normalStateDrawable;
        }
      }
      view.setBackgroundDrawable(drawable);
      // Rows without data, or with enabled data, take clicks; the accessibility delegate is added
      // only in modes 1 and 2.
      if (widgetRow.widgetData == null || widgetRow.widgetData.enabled) {
        view.setEnabled(true);
        view.setOnClickListener(itemClickListener);
        if (state.mode == 2 || state.mode == 1) {
          ViewCompat.setAccessibilityDelegate(view, accessibilityDelegate);
        }
      } else {
        view.setEnabled(false);
      }
      if (widgetRow.accessibilityConfig != null) {
        setHiddenFromAccessibility(
            view,
            widgetRow.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
      } else if (KonyMain.mSDKVersion >= 16) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
      }
      if (state.focusHighlight) {
        int selectedRow = -1;
        // The focused row takes precedence over the selected one; both are flattened with
        // getRowIndex and compared with the raw adapter position.
        if (state.focusSection != -1 && state.focusRow != -1) {
          selectedRow = segData.getRowIndex(state.focusSection, state.focusRow);
        } else if (state.selectedSection != -1 && state.selectedRow != -1) {
          selectedRow = segData.getRowIndex(state.selectedSection, state.selectedRow);
        }
        if (selectedRow == position) {
          if (fd != null) {
            // The focus drawable replaces the state list on the view, but holder.background still
            // records the state list.
            view.setBackgroundDrawable(fd);
          }
          highlightedView = view;
        }
      }
      if (state.mode == 1 || state.mode == 2) {
        // Row data is created when the row has none or has no image view; otherwise the shared
        // image view is put into the row data.
        if (widgetData == null || widgetData.imageView == null) {
          widgetData = state.createRowData(widgetRow.widgetInfo);
          widgetRow.widgetData = widgetData;
        } else {
          widgetData.imageView = state.sharedImageView;
        }
        ImageView image = (ImageView) widgetData.imageView;
        if (image != null) {
          String uri = (String) state.normalImage;
          // Selected rows show the selected image, and in mode 1 such a row is also remembered as
          // highlightedRow.
          if (row.selected) {
            uri = (String) state.selectedImage;
            if (state.mode == 1) {
              highlightedRow = widgetRow.rowInfo;
            }
          }
          // ImageItemView takes the source directly; any other ImageView gets a drawable loaded
          // from the URI.
          if (image instanceof ImageItemView) {
            ((ImageItemView) image).setImageSource(uri);
          } else if (image != null) {
            image.setImageDrawable(Skin.loadDrawable(uri));
          }
        }
      }
      holder.background = drawable;
      holder.section = widgetRow.rowInfo.section;
      holder.row = widgetRow.rowInfo.row;
      holder.position = effectivePos;
      // Layout is requested on a later message so that it runs after this binding has finished.
      if (view instanceof ContainerView && holder.needsLayout) {
        view.post(new LayoutRequester(this, view));
      }
    }
    // The cache is refreshed for the next recycle; text rows store nulls here, which clears any
    // drawables cached from earlier binds.
    holder.altDrawable = ad;
    holder.normalDrawable = nd;
    holder.emptyDrawable = ed;
    holder.focusDrawable = fd;
    holder.lastRowSkin = skin;
    // This replaces the WidgetBase tag set by createWidgetRowView with the holder, which the
    // recycle path then expects.
    view.setTag(holder);
    return view;
  }
}
