/*
 * Bridges pull-to-refresh events to script callbacks held in the owning container. Each send
 * method looks up the container's actions table, then one of four action entries in it. When both
 * are present, it posts a message to the shared KonyMain handler, with what set to 1, the action
 * as obj and the container under "key0". The has methods make the same two lookups and report
 * whether that action exists. A missing table or entry is the LuaNil.nil sentinel, and no message
 * is sent.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.recycler.PullRefreshListener;

final class CallbackDispatcher implements PullRefreshListener {
    /**
     * The container whose tables hold the actions; it is set once in the constructor and read on
     * every call.
     */
    private WidgetContainer owner;

    CallbackDispatcher (WidgetContainer container) {
        this.owner = container;
    }

    @Override
    public final void sendFirstAction() {
        Object actions = this.owner.getTable(WidgetContainer.ACTIONS_KEY);
        // LuaNil.nil marks an absent actions table, so the LuaTable cast below only runs on a
        // present value.
        if (actions != LuaNil.nil) {
            Object action = ((LuaTable) actions).getTable(WidgetContainer.FIRST_ACTION_KEY);
            if (action != LuaNil.nil) {
                // Message.obtain takes a message from the platform pool instead of allocating a
                // new one.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = action;
                // The capacity of 1 fits the single key0 entry stored next.
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.owner);
                message.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * Same flow as sendFirstAction, but reads the entry under SECOND_ACTION_KEY.
     */
    @Override
    public final void sendSecondAction() {
        Object actions = this.owner.getTable(WidgetContainer.ACTIONS_KEY);
        if (actions != LuaNil.nil) {
            Object action = ((LuaTable) actions).getTable(WidgetContainer.SECOND_ACTION_KEY);
            if (action != LuaNil.nil) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = action;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.owner);
                message.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * Same flow as sendFirstAction, but reads the entry under THIRD_ACTION_KEY.
     */
    @Override
    public final void sendThirdAction() {
        Object actions = this.owner.getTable(WidgetContainer.ACTIONS_KEY);
        if (actions != LuaNil.nil) {
            Object action = ((LuaTable) actions).getTable(WidgetContainer.THIRD_ACTION_KEY);
            if (action != LuaNil.nil) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = action;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.owner);
                message.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * Same flow as sendFirstAction, but reads the entry under FOURTH_ACTION_KEY.
     */
    @Override
    public final void sendFourthAction() {
        Object actions = this.owner.getTable(WidgetContainer.ACTIONS_KEY);
        if (actions != LuaNil.nil) {
            Object action = ((LuaTable) actions).getTable(WidgetContainer.FOURTH_ACTION_KEY);
            if (action != LuaNil.nil) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = action;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.owner);
                message.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * True only when neither the actions table nor its first entry is LuaNil.nil, which is exactly
     * when sendFirstAction would post a message.
     */
    @Override
    public final boolean hasFirstAction() {
        Object actions = this.owner.getTable(WidgetContainer.ACTIONS_KEY);
        return actions != LuaNil.nil && ((LuaTable) actions).getTable(WidgetContainer.FIRST_ACTION_KEY) != LuaNil.nil;
    }

    @Override
    public final boolean hasSecondAction() {
        Object actions = this.owner.getTable(WidgetContainer.ACTIONS_KEY);
        return actions != LuaNil.nil && ((LuaTable) actions).getTable(WidgetContainer.SECOND_ACTION_KEY) != LuaNil.nil;
    }

    @Override
    public final boolean hasThirdAction() {
        Object actions = this.owner.getTable(WidgetContainer.ACTIONS_KEY);
        return actions != LuaNil.nil && ((LuaTable) actions).getTable(WidgetContainer.THIRD_ACTION_KEY) != LuaNil.nil;
    }

    @Override
    public final boolean hasFourthAction() {
        Object actions = this.owner.getTable(WidgetContainer.ACTIONS_KEY);
        return actions != LuaNil.nil && ((LuaTable) actions).getTable(WidgetContainer.FOURTH_ACTION_KEY) != LuaNil.nil;
    }

    /**
     * Left empty, so this event posts nothing.
     */
    @Override
    public final void onNoop() {
    }
}
