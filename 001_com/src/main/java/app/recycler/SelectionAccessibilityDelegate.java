/*
 * Reports each recycler row view to accessibility services as a checkable item whose checked state
 * follows the row's expanded flag. Both callbacks find the row through the view's tag, which must
 * be a WidgetAdapter.RowHolder, and its adapter position in the adapter's model.
 */
package app.recycler;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyMain;

final class SelectionAccessibilityDelegate extends AccessibilityDelegateCompat {
  /**
   * Read on every callback, so the state reflects the model at event time.
   */
  private WidgetAdapter adapter;

  SelectionAccessibilityDelegate(WidgetAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(host, event);
    event.setClassName(PullRefreshRecyclerView.class.getName());
    event.setPackageName(KonyMain.getAppContext().getPackageName());
    SegmentRowData row = adapter.model.getRow(((WidgetAdapter.RowHolder)host.getTag()).getAdapterPosition());
    // A missing row reports unchecked rather than failing.
    boolean selectionState = row != null && row.expanded;
    event.setChecked(selectionState);
  }

  @Override
  public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
    super.onInitializeAccessibilityNodeInfo(host, info);
    info.setClassName(PullRefreshRecyclerView.class.getName());
    // Without checkable, services would not announce the checked state set below.
    info.setCheckable(true);
    SegmentRowData row = adapter.model.getRow(((WidgetAdapter.RowHolder)host.getTag()).getAdapterPosition());
    boolean selectionState = row != null && row.expanded;
    info.setChecked(selectionState);
  }
}
