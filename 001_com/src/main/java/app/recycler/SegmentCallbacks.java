/*
 * Callback contract for hearing that a row view was bound, with or without a skin method, that
 * views were recycled, or that an item moved to a new section and position.
 */
package app.recycler;

import android.view.View;

public interface SegmentCallbacks {
    void onViewBound(View viewToUse, int rowPos, RowWidgetData rowData);
    void onViewBoundWithSkin(View viewToUse, int rowPos, int method, RowWidgetData rowData);
    void onRecycle();
    void onItemMoved(int toSection, int toPos);
}
