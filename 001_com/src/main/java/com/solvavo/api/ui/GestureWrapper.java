/*
 * Pairs a gesture dispatcher with a detector chosen by mode. Mode 1 builds a platform
 * GestureDetector that feeds the dispatcher through a main-thread Handler. Any other mode builds a
 * GestureListenerV2 and passes it the same mode.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;

import app.recycler.GestureDispatcher;

public final class GestureWrapper {
    public int mode;
    public GestureDetector detector;
    public GestureDispatcher dispatcher;
    
    GestureWrapper(int modeVal, GestureDispatcher gestureDispatcher) {
        this.mode = modeVal;
        this.dispatcher = gestureDispatcher;
        GestureDetector gestureDetector;
        if (modeVal == 1) {
            gestureDetector = new GestureDetector(gestureDispatcher, new Handler(Looper.getMainLooper()));
        } else {
            gestureDetector = new GestureListenerV2(gestureDispatcher);
            ((GestureListenerV2) gestureDetector).setMode(this.mode);
        }
        this.detector = gestureDetector;
    }

    /**
     * Builds a fresh wrapper and detector, keeping this mode, around the dispatcher that
     * withContainer returns for the given container.
     */
    public final GestureWrapper withConfig(WidgetBase gestureWidgetContainer) {
        return new GestureWrapper(this.mode, this.dispatcher.withContainer(gestureWidgetContainer));
    }

    public final void setListener(GestureDispatcher.GestureDispatcherListener gestureHelperListener) {
        this.dispatcher.setListener(gestureHelperListener);
    }
}
