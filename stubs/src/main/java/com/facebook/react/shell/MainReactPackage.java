/*
 * Stand-in for React Native (com.facebook.react:react-android), a host framework that needs its JS engine and the
 * app's JS bundle, neither of which can be had here. Only the members that the project's files call.
 */
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/** React Native's core package: its modules (networking, storage, views...) are part of the host, not rebuilt here. */
public class MainReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    /**
     * Always empty in this stub, unlike React Native, which returns its core view managers.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
