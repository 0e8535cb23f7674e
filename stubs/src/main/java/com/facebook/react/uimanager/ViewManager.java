/*
 * Stand-in for React Native (com.facebook.react:react-android), a host framework that needs its JS engine and the
 * app's JS bundle, neither of which can be had here. Only the members that the project's files call.
 */
package com.facebook.react.uimanager;

/** The native side of a view type that JS can create; the project's packages add none. */
public abstract class ViewManager {
}
