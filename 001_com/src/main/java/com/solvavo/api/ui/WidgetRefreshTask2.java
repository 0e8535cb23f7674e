/*
 * Runnable that makes the container's renderer refresh the widget's getWidget result, so the
 * refresh can be queued and run later.
 */
package com.solvavo.api.ui;

final class WidgetRefreshTask2 implements Runnable {
    private WidgetContainer owner;
    private LuaWidget widget;

    WidgetRefreshTask2 (WidgetContainer owner, LuaWidget widget) {
        this.owner = owner;
        this.widget = widget;
    }

    @Override
    public final void run() {
        this.owner.renderer.refresh(this.widget.getWidget());
    }
}
