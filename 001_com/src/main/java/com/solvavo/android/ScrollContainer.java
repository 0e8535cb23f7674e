package com.solvavo.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

/**
 * The runtime's state when it runs as a library in a host app: how far the library's initialisation is, and the
 * input of a headless run. The app's JavaScript, which reads that input and answers through
 * KonyLibrary.sendResultToNativeApp, is played by the caller here (no JS engine is embedded). Also the app's
 * preferences, kept across starts.
 */
public final class ScrollContainer {

	public static final int INIT_SUCCESS = 0;
	public static final int INIT_IN_PROGRESS = 1;
	public static final int INIT_FAILED = 2;

	/** The input of the current headless run, for the app's script. */
	public static volatile Hashtable<String, Object> headlessInput;

	private ScrollContainer() {
	}

	/** Runs the app without its UI on that input. */
	public static void invokeInHeadlessMode(Hashtable<String, Object> input) {
		headlessInput = input;
	}

	public static final Preferences preferences = new Preferences();

	/** The app's preferences, in its SharedPreferences. */
	public static final class Preferences {

		private static SharedPreferences store() {
			return KonyMain.getAppContext().getSharedPreferences("konypreferences", Context.MODE_PRIVATE);
		}

		public void put(String key, Object value) {
			if (value instanceof Boolean) {
				store().edit().putBoolean(key, (Boolean) value).apply();
			} else {
				store().edit().putString(key, String.valueOf(value)).apply();
			}
		}

		public boolean getBoolean(String key, boolean defaultValue) {
			return store().getBoolean(key, defaultValue);
		}
	}
}
