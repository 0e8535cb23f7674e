/*
 * Gives React Native, on each call, one new KonyReactNativeModule built on the given context and
 * no view managers, so the bridge adds no native views.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The package that adds the bridge's module, {@link KonyReactNativeModule}, to a React instance. */
public class KonyReactNativePackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<>();
		// Built per call, each module is bound to the context React passes in.
		modules.add(new KonyReactNativeModule(reactContext));
		return modules;
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
