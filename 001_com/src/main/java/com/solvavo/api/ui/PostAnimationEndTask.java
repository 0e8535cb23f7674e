/*
 * Runnable posted by AnimationCallbackListener once a view animation ends; when it runs it
 * refreshes the widget's layout, provided the widget is still in the restore state.
 */
package com.solvavo.api.ui;

final class PostAnimationEndTask implements Runnable {
    private AnimationCallbackListener owner;
    
    PostAnimationEndTask(AnimationCallbackListener owner) {
        this.owner = owner;
    }

    public final void run() {

        if (owner.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            owner.widget.refreshLayout();
        }
    }
}
