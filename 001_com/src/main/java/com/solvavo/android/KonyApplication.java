package com.solvavo.android;

import android.app.Application;
import android.content.Context;

/**
 * The runtime's Application: holds the application context for the parts that run before or without KonyMain.
 */
public class KonyApplication extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		setAppContext(getApplicationContext());
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}
}
