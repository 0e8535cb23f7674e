/*
 * Plain mutable record for one list entry: its view type, state, widget, view, index and flags,
 * plus its Lua data, binding, style and event tables, with no behaviour of its own.
 */
package app.recycler;

import android.view.View;

import com.solvavo.api.ui.WidgetBase;
import com.solvavo.vm.LuaTable;

public final class ListItem {
    public int viewType;
    public ItemState itemState;
    public Object tag;
    public WidgetBase widgetRef;
    public LuaTable dataItem;
    public LuaTable bindingTable;
    public View itemView;
    public int itemIndex;
    public boolean isEnabled;
    public boolean isSelectable;
    public LuaTable styleTable;
    public LuaTable eventTable;
    public boolean isVisible;
}
