/*
 * Converts a script LuaTable result with LuaTableConverter and passes it to a stored React Native
 * callback; KonyReactNativeModule runs it on a separate thread.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.Callback;
import com.solvavo.vm.LuaTable;

final class ReactResultSender implements Runnable {
	private LuaTable payload;
	private Callback callback;

	ReactResultSender(LuaTable payload, Callback callback) {
		this.payload = payload;
		this.callback = callback;
	}

	@Override
	final public void run() {
		Object payloadObj = LuaTableConverter.toReactValue(payload);
		callback.invoke(payloadObj);
	}
}
