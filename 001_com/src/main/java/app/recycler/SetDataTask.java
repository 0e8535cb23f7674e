/*
 * Deferred call to the owner's setData that turns the LuaNil.nil sentinel into null, passes any
 * other value as a LuaTable, and always passes null as the second argument.
 */
package app.recycler;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SetDataTask implements Runnable {
    private ScrollEvent owner;
    private Object data;

    SetDataTask(ScrollEvent owner, Object data) {
        this.owner = owner;
        this.data = data;
    }

    public final void run() {
        this.owner.setData(this.data != LuaNil.nil? (LuaTable)this.data: null, null);
    }
}
