package com.solvavo.android;

import android.content.Context;
import android.content.SharedPreferences;

/** The runtime's app-wide state: the app's preferences, kept across starts. */
public final class ScrollContainer {

	public static final Preferences preferences = new Preferences();

	private ScrollContainer() {
	}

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
