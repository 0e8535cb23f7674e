/*
 * Same bridge as AnimationCallbackListener, but for property Animator events. Start and end look
 * up the started or ended script callback under the animation-callbacks key. When the callback is
 * present and the widget is in the restore state, it goes to the shared main handler with the
 * widget bundled under key0. Cancel and repeat are ignored. At end it posts an AnimatorEndTask for
 * the layout refresh and then notifies the optional end listener.
 */
package com.solvavo.api.ui;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Message;

import app.recycler.AnimationEndListener;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class AnimatorCallbackListener implements Animator.AnimatorListener {
    /**
     * Package-visible because AnimatorEndTask reads this widget when it runs.
     */
    final LuaWidget widget;
    private AnimationEndListener listener;
    private LuaTable callbacks;
    
    AnimatorCallbackListener(LuaWidget widget, AnimationEndListener listener, LuaTable callbacks) {
        this.widget = widget;
        this.listener = listener;
        this.callbacks = callbacks;
   }
    
    public final void onAnimationStart(Animator animation) {
        Object function = null;
        
        Object animCallbacks = callbacks.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        if(animCallbacks != LuaNil.nil)
        function = ((LuaTable)animCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_STARTED);
        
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

    public final void onAnimationCancel(Animator animation) {

    }

    public final void onAnimationRepeat(Animator animation) {

    }

    public final void onAnimationEnd(Animator animation) {
        Object function = null;
        
        // The nil sentinel means there is no callbacks table; any other value is cast to a table.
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
        
        // refresh the widget's layout on the UI thread once the animation has ended
        this.widget.getWidget().post(new AnimatorEndTask(this));
        // Here the refresh is posted before the listener is told, the reverse of the
        // view-animation listener. The listener call is still synchronous, while the refresh waits
        // in the view's queue.
        if(this.listener != null) {
            this.listener.onAnimationEnd();
        }

    }

}
