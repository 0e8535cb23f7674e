/*
 * Stand-in for React Native (com.facebook.react:react-android), a host framework that needs its JS engine and the
 * app's JS bundle, neither of which can be had here. Only the members that the project's files call.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** A set of native modules that an app adds to its React instance. */
public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
