/*
 * Bridges Android view-animation events to script callbacks stored in a widget's callback table.
 * On start and end it looks up the started or ended entry under the animation-callbacks key. When
 * that entry exists and the widget is in the restore state, it sends the entry to the shared main
 * handler as a message whose object is the callback and whose bundle carries the widget under
 * key0. On end it also notifies the optional end listener and posts a PostAnimationEndTask so the
 * layout refresh runs later from the view's queue.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.animation.Animation;

import app.recycler.AnimationEndListener;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

//implement animation callback listener to get notified when animation starts and ends
final class AnimationCallbackListener implements Animation.AnimationListener {
    /**
     * Package-visible so that PostAnimationEndTask can re-check this widget's state and refresh
     * its layout.
     */
    final LuaWidget widget;
    private AnimationEndListener listener;
    private LuaTable callbacks;
    
    AnimationCallbackListener(LuaWidget widget, AnimationEndListener listener, LuaTable callbacks) {
        this.widget = widget;
        this.listener = listener;
        this.callbacks = callbacks;
    }
    
    public final void onAnimationStart(Animation animation) {
        Object function = null;
        
        // A missing callbacks entry is detected by comparing against the nil sentinel, not Java
        // null; any other value is cast to a table, so it must be one.
        Object animCallbacks = callbacks.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        if(animCallbacks != LuaNil.nil)
        function = ((LuaTable)animCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_STARTED);
        
        // The callback is handed to the handler rather than invoked here, so it runs from that
        // handler's queue after this animation event returns.
        if(function != null && function != LuaNil.nil && this.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            Message msg = Message.obtain();
            msg.what = 1; // this is for calling the function
            
            msg.obj = function;
            Bundle args = new Bundle(1);
            args.putSerializable("key0",this.widget);
            msg.setData(args);
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    public final void onAnimationEnd(Animation animation) {
        Object function = null;
        
        Object animCallbacks = callbacks.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        if(animCallbacks != LuaNil.nil)
        function = ((LuaTable)animCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
        
        if(function != null && function != LuaNil.nil && this.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            Message msg = Message.obtain();
            msg.what = 1; // this is for calling the function
            
            msg.obj = function;
            Bundle args = new Bundle(1);
            args.putSerializable("key0",this.widget);
            msg.setData(args);
            KonyMain.getHandler().sendMessage(msg);
        }
        
        // The end listener is called synchronously, before the layout refresh is even posted, so
        // it always sees the widget before that refresh.
        if(this.listener != null) {
            this.listener.onAnimationEnd();
        }
        
        // refresh the widget's layout on the UI thread once the animation has ended
        this.widget.getWidget().post(new PostAnimationEndTask(this));

    }

    public final void onAnimationRepeat(Animation animation) {        
    }

}
