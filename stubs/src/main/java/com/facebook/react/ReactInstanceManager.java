/*
 * Stand-in for React Native (com.facebook.react:react-android), a host framework that needs its JS engine and the
 * app's JS bundle, neither of which can be had here. Only the members that the project's files call.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * A React instance: its native modules, created from the app's packages when the first root view starts. The JS
 * bundle isn't run here; the JS side of a call is played by the caller through {@link #getCurrentReactContext()}.
 */
public class ReactInstanceManager {

    private final Context context;
    private final List<ReactPackage> packages;
    private ReactApplicationContext reactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        this.context = context;
        this.packages = packages;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    void attachRootView(final ReactRootView rootView) {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(context);
            for (ReactPackage reactPackage : packages) {
                reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
            }
        }
        // as on a device, the view is attached to the instance on the UI thread once the app's bundle has loaded
        rootView.post(new Runnable() {
            @Override
            public void run() {
                rootView.onAttachedToReactInstance();
            }
        });
    }

    /** The context of the running instance, or null before a root view has started it. */
    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    /** The host activity's lifecycle goes to the JS instance, which isn't run here. */
    public void onHostResume(Activity activity) {
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
    }

    /** Ends the instance: its context and modules are dropped. */
    public void destroy() {
        reactContext = null;
    }

    /**
     * Empty here, while React Native passes the result on to the context's activity event
     * listeners.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
