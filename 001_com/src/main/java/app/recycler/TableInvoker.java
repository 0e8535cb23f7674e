/*
 * Runnable that passes its stored value to the container's data update, turning the nil marker
 * into Java null and casting any other value to a table.
 */
package app.recycler;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class TableInvoker implements Runnable {
    
    private CollectionContainer owner;
    private Object data;
    
    TableInvoker(CollectionContainer container, Object value) {
        owner = container;
        data = value;
    }
    
    @Override
    public final void run() {
        LuaTable param = data == LuaNil.nil ? null: (LuaTable)data;
        owner.updateData(param, null);
    }
}
