/*
 * Turns the container's pull, push and edge-reach events into messages for the application
 * handler, each carrying a callback from the container's event table and the container itself
 * under key0. Each event method reads the event table and skips posting when the table or its
 * callback is nil. Otherwise it records a gesture state on the container before sending. A touch
 * start resets that state to none.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class GestureMessenger implements PullRefreshListener {
    
    private CollectionContainer owner;
    
    GestureMessenger(CollectionContainer container) {
        owner = container;
    }
    
    @Override
    public final void onPullRefresh() {
        // Nil means no event table is set, so nothing is posted.
        Object tblObj = owner.getTable(CollectionContainer.EVENT_TABLE_KEY);
        if (tblObj != LuaNil.nil) {
            Object callback = ((LuaTable)tblObj).getTable(CollectionContainer.START_KEY);
            if (callback != LuaNil.nil) {
                // The state is written before the message is sent, so it is already set when the
                // handler processes the message.
                owner.gestureState = CollectionContainer.STATE_STARTED;
                // The message uses what 1, the callback as its object and a one-entry bundle
                // holding the container; the other event methods build the same message.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", owner);
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }
    
    @Override
    public final void onPushRefresh() {
        Object tblObj = owner.getTable(CollectionContainer.EVENT_TABLE_KEY);
        if (tblObj != LuaNil.nil) {
            Object callback = ((LuaTable)tblObj).getTable(CollectionContainer.END_KEY);
            if (callback != LuaNil.nil) {
                owner.gestureState = CollectionContainer.STATE_ENDED;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", owner);
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }
    
    @Override
    public final void onReachingBeginning() {
        Object tblObj = owner.getTable(CollectionContainer.EVENT_TABLE_KEY);
        if (tblObj != LuaNil.nil) {
            Object callback = ((LuaTable)tblObj).getTable(CollectionContainer.SWIPE_START_KEY);
            // Unlike the pull case, this callback is also gated by the container's start flag;
            // when the flag is false, neither the state nor a message changes.
            if (callback != LuaNil.nil && owner.startAllowed) {
                owner.gestureState = CollectionContainer.STATE_STARTED;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", owner);
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }
    
    @Override
    public final void onReachingEnd() {
        Object tblObj = owner.getTable(CollectionContainer.EVENT_TABLE_KEY);
        if (tblObj != LuaNil.nil) {
            Object callback = ((LuaTable)tblObj).getTable(CollectionContainer.SWIPE_END_KEY);
            // Mirrors the beginning case but is gated by the end flag and records the ended state.
            if (callback != LuaNil.nil && owner.endAllowed) {
                owner.gestureState = CollectionContainer.STATE_ENDED;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", owner);
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }
    
    /**
     * Pull refresh is reported as enabled from the drag flag and push refresh from the swipe flag,
     * not from the start and end flags used for edge reaching.
     */
    @Override
    public final boolean isPullToRefreshEnabled() {
        return owner.dragAllowed;
    }
    
    @Override
    public final boolean isPushToRefreshEnabled() {
        return owner.swipeAllowed;
    }
    
    public final boolean isStartAllowed() {
        return owner.startAllowed;
    }
    
    public final boolean isEndAllowed() {
        return owner.endAllowed;
    }
    
    @Override
    public final void onTouchStart() {
        // Resetting on each touch start means a recorded state only describes events since the
        // latest touch began.
        owner.gestureState = CollectionContainer.NONE;
    }
    
}
