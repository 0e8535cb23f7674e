/*
 * Reports each recycler item view's accessibility event as coming from CollectionView in the app's
 * package, and marks it checked when the item behind that view is enabled.
 */
package app.recycler;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;

import com.solvavo.android.KonyMain;

final class AdapterAccessibilityDelegate extends AccessibilityDelegateCompat {
    private WidgetRecyclerAdapter adapter;

    AdapterAccessibilityDelegate(WidgetRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        event.setClassName(CollectionView.class.getName());
        event.setPackageName(KonyMain.getAppContext().getPackageName());
        // The view's tag must hold its ItemViewHolder; that holder's adapter position selects the
        // item from the adapter's data source.
        ListItem item = this.adapter.dataSource.getItem(((WidgetRecyclerAdapter.ItemViewHolder)view.getTag()).getAdapterPosition());
        // A missing item leaves the event unchecked.
        event.setChecked(item != null && item.isEnabled);
    }
}
