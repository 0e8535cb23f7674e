/*
 * Runs script start and end callbacks directly inside Android view-animation events, passing the
 * widget as the only argument. Unlike the message-based listeners, it makes no widget-state check
 * and calls the function synchronously on the thread delivering the event. Either callback may be
 * null or the nil sentinel, in which case that event does nothing. Any other value is cast to
 * Function.
 */
package com.solvavo.api.ui;

import android.util.Log;
import android.view.animation.Animation;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class LuaAnimationListener implements Animation.AnimationListener {
    private LuaWidget widget;
    private Object startCallback;
    private Object endCallback;

    LuaAnimationListener(LuaWidget widget, Object startCallback, Object endCallback)
    {
        this.widget = widget;
        this.startCallback = startCallback;
        this.endCallback = endCallback;
    }

    public final void onAnimationStart(Animation animation) {
        if(this.startCallback != null && this.startCallback != LuaNil.nil)
        {           
            try
            {
                Function function = (Function) this.startCallback;
                function.execute(new Object[] {this.widget});
            }
            catch(Exception e)
            {
                // Any exception, including a failed cast to Function, is logged with its stack
                // trace and swallowed, so it does not propagate out of the animation callback.
                KonyApplication.getLogger().log(2, "LuaWidget", Log.getStackTraceString(e));
            }
        }
    }

    public final void onAnimationEnd(Animation animation) {
        if (this.endCallback != null && this.endCallback != LuaNil.nil) {
            
        try{
            Function function = (Function) this.endCallback;
            function.execute(new Object[] {this.widget});
        }
        catch(Exception e)
        {
            // The end callback gets the same handling: errors are logged under the LuaWidget tag
            // and not rethrown.
            KonyApplication.getLogger().log(2, "LuaWidget", Log.getStackTraceString(e));
        }
        }
        
    }

    public final void onAnimationRepeat(Animation animation) {
        
    }   

}
