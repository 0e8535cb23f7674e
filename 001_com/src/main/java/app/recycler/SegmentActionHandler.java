/*
 * Implements the segment's action callbacks by looking up handler entries in the owner's action
 * config table and posting them to the app's main handler. Each send method reads ACTION_CONFIG,
 * then its ON_SELECT, ON_DESELECT, ON_EDIT or ON_MOVE entry, and does nothing if either lookup
 * gives LuaNil.nil. When an entry exists, it sets the owner's actionState (forward for select and
 * edit, backward for deselect and move) and sends a what=1 message carrying the entry and the
 * owner. The can* queries read the owner's enabled flags, and resetState returns actionState to
 * NONE.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SegmentActionHandler implements SegmentActionCallbacks {

    private ScrollEvent owner;

    SegmentActionHandler(ScrollEvent owner) {
        this.owner = owner;
    }

    @Override
    public void sendSelectMessage() {
        // Absence is signalled by the LuaNil.nil sentinel rather than null; the cast to LuaTable
        // below assumes any other value is a table.
        Object act = this.owner.getTable(ScrollEvent.ACTION_CONFIG);
        if(act != LuaNil.nil) {
            final Object swipeSel = ((LuaTable)act).getTable(ScrollEvent.ON_SELECT);
            if(swipeSel != LuaNil.nil) {
                // State is set before sending, so it is already in place when the queued message
                // is handled.
                this.owner.actionState = ScrollEvent.STATE_FORWARD;
                // Message.obtain takes a pooled Message; what=1 with the handler entry as obj is
                // the same payload shape in all four send methods.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = swipeSel;
                Bundle bundle = new Bundle(1);
                // The owner goes in under the key "key0", which compiles only because it is
                // Serializable.
                bundle.putSerializable("key" + 0, this.owner);
                msg.setData(bundle);
                KonyMain.getActivityContext();
                // sendMessage only queues the message; the handler runs later on that handler's
                // looper, not inside this call.
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public void sendDeselectMessage() {
        Object act = this.owner.getTable(ScrollEvent.ACTION_CONFIG);
        if(act != LuaNil.nil) {
            final Object swipeDesel = ((LuaTable)act).getTable(ScrollEvent.ON_DESELECT);
            if(swipeDesel != LuaNil.nil) {
                // Deselect marks the backward direction, the opposite of select.
                this.owner.actionState = ScrollEvent.STATE_BACKWARD;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = swipeDesel;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key" + 0, this.owner);
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public void sendEditMessage() {
        Object act = this.owner.getTable(ScrollEvent.ACTION_CONFIG);
        if(act != LuaNil.nil) {
            final Object swipeSel = ((LuaTable)act).getTable(ScrollEvent.ON_EDIT);
            if(swipeSel != LuaNil.nil) {
                // Edit uses the same forward state as select.
                this.owner.actionState = ScrollEvent.STATE_FORWARD;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = swipeSel;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key" + 0, this.owner);
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public void sendMoveMessage() {
        Object act = this.owner.getTable(ScrollEvent.ACTION_CONFIG);
        if(act != LuaNil.nil) {
            final Object swipeSel = ((LuaTable)act).getTable(ScrollEvent.ON_MOVE);
            if(swipeSel != LuaNil.nil) {
                // Move uses the same backward state as deselect.
                this.owner.actionState = ScrollEvent.STATE_BACKWARD;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = swipeSel;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key" + 0, this.owner);
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public boolean canScroll() {
        // The four can* queries read the owner's flags on each call, so changes to those flags
        // apply at once.
        return this.owner.scrollEnabled;
    }

    @Override
    public boolean canSwipe() {
        return this.owner.swipeEnabled;
    }

    @Override
    public boolean canDrag() {
        return this.owner.dragEnabled;
    }

    @Override
    public boolean canResize() {
        return this.owner.resizeEnabled;
    }

    @Override
    public void resetState() {
        // Clears the direction set by whichever send method last fired.
        this.owner.actionState = ScrollEvent.NONE;
    }

}
