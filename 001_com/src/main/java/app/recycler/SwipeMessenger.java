/*
 * Forwards swipe start and end events to the callbacks in the container's event table, posting
 * each one as a message to the application handler. A post is skipped when the table or its
 * callback is nil. Otherwise the container's gesture state is set to started or ended first.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SwipeMessenger implements CollectionContainer.SwipeListener {
    
    private CollectionContainer owner;
    
    SwipeMessenger(CollectionContainer container) {
        owner = container;
    }
    
    @Override
    public final void onSwipeStarted(int dir) {
        Object tblObj = owner.getTable(CollectionContainer.EVENT_TABLE_KEY);
        if (tblObj != LuaNil.nil) {
            Object callback = ((LuaTable)tblObj).getTable(CollectionContainer.START_KEY);
            if (callback != LuaNil.nil) {
                owner.gestureState = CollectionContainer.STATE_STARTED;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                // The three-entry bundle carries the container under key0, the swipe direction
                // under key1 and the container's current gesture data under key2.
                Bundle bundle = new Bundle(3);
                bundle.putSerializable("key0", owner);
                bundle.putSerializable("key1", dir);
                bundle.putSerializable("key2", owner.getGestureData());
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }
    
    @Override
    public final void onSwipeEnded(int dir) {
        Object tblObj = owner.getTable(CollectionContainer.EVENT_TABLE_KEY);
        if (tblObj != LuaNil.nil) {
            Object callback = ((LuaTable)tblObj).getTable(CollectionContainer.END_KEY);
            if (callback != LuaNil.nil) {
                // Mirrors the start event but uses the end callback and records the ended state.
                owner.gestureState = CollectionContainer.STATE_ENDED;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(3);
                bundle.putSerializable("key0", owner);
                bundle.putSerializable("key1", dir);
                bundle.putSerializable("key2", owner.getGestureData());
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }
    
}
