/*
 * Stand-in for React Native (com.facebook.react:react-android), a host framework that needs its JS engine and the
 * app's JS bundle, neither of which can be had here. Only the members that the project's files call.
 */
package com.facebook.react.bridge;

/** A native module, known to JS under its name. */
public interface NativeModule {

    String getName();
}
