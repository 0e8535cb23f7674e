/*
 * Click handler for list rows that reads the row holder from the clicked view's tag and announces
 * the click for accessibility. When the model has one or two headers, it toggles the row's
 * selection and refreshes that row. It then reports the section, row and selection state to the
 * adapter. If the model has footers, it restores the previous row's background and paints the
 * clicked row with the footer or focus skin.
 */
package app.recycler;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyApplication;

final class RowClickListener implements View.OnClickListener {

  private WidgetAdapter adapter;

  RowClickListener(WidgetAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View view) {
    try {
      WidgetAdapter.RowHolder holder = (WidgetAdapter.RowHolder) view.getTag();
      view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

      int headerCount = adapter.model.headerCount;
      boolean selectionState = false;
      int position = holder.getAdapterPosition();
      if (headerCount == 2 || headerCount == 1) {
        selectionState = adapter.toggleSelection(holder);
        adapter.notifyItemChanged(position);
      }
      // toSectionPosition may return null, in which case no selection callback fires;
      // selectionState stays false when no toggle happened.
      int section[] = adapter.model.toSectionPosition(position);
      if (section != null) {
        adapter.notifySelection(section[0], section[1], selectionState);
      }
      if (adapter.model.hasFooters) {
        if (adapter.selectedHolder == null) {
          adapter.selectedHolder = holder;
        }
        // Restores the old row's saved background before the clicked row takes the selected slot;
        // on the first click, the old row is the clicked row itself.
        adapter.selectedHolder.itemView.setBackgroundDrawable(adapter.selectedHolder.currentState);
        adapter.selectedHolder = holder;
        // update current state
        if (adapter.model.footerSkin != null) {
          Drawable footerDrawable = adapter.model.footerSkin.getBackgroundDrawable();
          holder.itemView.setBackgroundDrawable(footerDrawable);
        } else if (adapter.model.focusSkin != null) {
          Drawable focusDrawable = adapter.model.focusSkin.getBackgroundDrawable();
          holder.itemView.setBackgroundDrawable(focusDrawable);
        }
      }
    } catch (IllegalStateException ise) {
      KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
    }

  }
}
