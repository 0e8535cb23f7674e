/*
 * Stand-in for React Native (com.facebook.react:react-android), a host framework that needs its JS engine and the
 * app's JS bundle, neither of which can be had here. Only the members that the project's files call.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The view that a React app renders into. */
public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    /** Starts the instance (its native modules) and attaches this view; the app's JS component isn't rendered here. */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        // Ignores moduleName and initialProperties, which React Native hands to JS.
        reactInstanceManager.attachRootView(this);
    }

    /** Called once the view is attached to its React instance. */
    public void onAttachedToReactInstance() {
    }

    public void unmountReactApplication() {
        removeAllViews();
    }
}
