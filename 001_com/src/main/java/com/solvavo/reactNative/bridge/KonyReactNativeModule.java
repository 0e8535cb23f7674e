/*
 * A React Native module that JavaScript reaches as "reactNative" and that bridges to the script
 * engine. invokeKonyCallback copies a ReadableMap into a LuaTable and posts a ScriptCallbackRunner
 * to KonyMain's handler, which calls ReactNativeApi.registeredCallback with the id and the table.
 * setCallback stores a React Callback under an id in a static table shared by all instances.
 * sendResultToReactNative removes that entry and invokes it on a new thread through
 * ReactResultSender. Each stored callback is therefore used at most once, and a second setCallback
 * for the same id replaces the earlier one.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.ReactNativeApi;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class KonyReactNativeModule extends ReactContextBaseJavaModule {

	public static String TAG = "KonyReactNativeModule";
	/**
	 * Keyed by the id given to setCallback; an entry lives until the first sendResultToReactNative
	 * for that id.
	 */
	private static Hashtable<String, Callback> pendingCallbacks = new Hashtable<String, Callback>();

	public KonyReactNativeModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "reactNative";
	}

	/**
	 * This method will send the data to the registered script callback function
	 */
	@ReactMethod
	public void invokeKonyCallback(String id, ReadableMap payload) {

		KonyApplication.getLogger().log(0, TAG,
				"invokeKonyCallback() is called");
		if (id == null) {
			KonyApplication.getLogger().log(2, TAG, "id parameter is null");
			return;
		}

		if (ReactNativeApi.registeredCallback == null) {
			KonyApplication.getLogger().log(2, TAG,
					"Kony callback is not registered");
			return;
		}
		LuaTable payloadTable = new LuaTable();

		if (payload != null) {
			// Only top-level keys are copied; the values are left as toHashMap produced them, so
			// nested maps and arrays are not turned into LuaTables here.
			HashMap<String, Object> payloadMap = payload.toHashMap();
			Set<String> keySet = payloadMap.keySet();
			for (String key : keySet) {
				payloadTable.setTable(key, payloadMap.get(key));
			}
		}

		Function callbackFunc = ReactNativeApi.registeredCallback;

		// The script function runs later on the handler's thread, not on the React Native calling
		// thread.
		KonyMain.getHandler().post(new ScriptCallbackRunner(this, callbackFunc, id, payloadTable));

	}

	/**
	 * This method will store the react callback from reactnative side and use
	 * it to send the response later if required. The callback stored is
	 * identified by the id
	 */
	@ReactMethod
	public void setCallback(String id, Callback callback) {

		KonyApplication.getLogger().log(0, TAG, "setCallback() is called");
		if (id == null) {
			KonyApplication.getLogger().log(2, TAG, "id parameter is null");
			return;
		}
		if (callback == null) {
			KonyApplication.getLogger().log(2, TAG,
					"callback parameter is null");
			return;
		}

		synchronized (pendingCallbacks) {
			pendingCallbacks.put(id, callback);
		}
	}

	/**
	 * This method will send the given payload to the react native
	 */
	public static void sendResultToReactNative(String id, LuaTable payload) {
		if (null == id)
			return;

		Callback callback;
		synchronized (pendingCallbacks) {
			// Removing under the lock consumes the callback, so a later or concurrent send for the
			// same id finds null and only logs.
			callback = pendingCallbacks.remove(id);
		}

		if (callback != null) {
			ReactResultSender runner = new ReactResultSender(payload, callback);
			// Each result is delivered on its own new thread, after conversion by
			// ReactResultSender.
			new Thread(runner).start();
		} else {
			KonyApplication.getLogger().log(2, TAG,
					"no callback set for the id = " + id);
		}
	}

}
