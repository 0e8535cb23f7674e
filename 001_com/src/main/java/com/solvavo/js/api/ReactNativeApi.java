package com.solvavo.js.api;

import com.solvavo.vm.Function;

/** The JS API of the React Native bridge: the JS function that the app registered to receive React Native's calls. */
public final class ReactNativeApi {

	public static Function registeredCallback;

	private ReactNativeApi() {
	}
}
