/*
 * Stand-in for React Native (com.facebook.react:react-android), a host framework that needs its JS engine and the
 * app's JS bundle, neither of which can be had here. Only the members that the project's files call.
 */
package com.facebook.react.bridge;

/** A JS function handed to a native module: invoking it hands the arguments back to JS. */
public interface Callback {

    void invoke(Object... args);
}
