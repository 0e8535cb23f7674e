/*
 * Runnable that asks the container's adapter to rebind the single item at the stored position, but
 * only while the container's widget state equals the restore constant.
 */
package app.recycler;

import com.solvavo.api.ui.LuaWidget;

final class ItemChangeNotifier implements Runnable {
    
    private int position;
    private CollectionContainer owner;
    
    ItemChangeNotifier(CollectionContainer container, int index) {
        owner = container;
        position = index;
    }
    
    @Override
    public final void run() {
        if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            owner.adapter.notifyItemChanged(position);
        }
    }
}
