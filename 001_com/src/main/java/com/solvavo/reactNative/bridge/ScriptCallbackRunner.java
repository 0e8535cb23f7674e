/*
 * Posted by KonyReactNativeModule.invokeKonyCallback, it calls the registered script function with
 * the id and payload table as its two arguments.
 */
package com.solvavo.reactNative.bridge;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class ScriptCallbackRunner implements Runnable {
	private Function callbackFunction;
	private String id;
	private LuaTable payload;

	ScriptCallbackRunner(final KonyReactNativeModule parent, 
			Function callbackFunction, String id, LuaTable payload) {
		this.callbackFunction = callbackFunction;
		this.id = id;
		this.payload = payload;
	}

	@Override
	final public void run() {
		try {
			KonyApplication.getLogger().log(0, KonyReactNativeModule.TAG,
					"Calling registered kony callback from reactnative ");
			// Any Exception from the script function is logged with its stack trace and not
			// rethrown, so it never propagates out of the handler's run.
			callbackFunction.execute(new Object[] { id, payload });
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, KonyReactNativeModule.TAG, Log.getStackTraceString(e));
		}
	}
}
