/*
 * Runnable that refreshes the container's whole adapter, skipping the refresh unless the
 * container's widget state equals the restore constant.
 */
package app.recycler;

import com.solvavo.api.ui.LuaWidget;

final class AdapterRefresher implements Runnable {
    private CollectionContainer owner;
    
    AdapterRefresher(CollectionContainer container) {
        owner = container;
    }
    
    @Override
    public final void run() {
        if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
