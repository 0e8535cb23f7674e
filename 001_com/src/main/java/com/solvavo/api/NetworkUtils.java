package com.solvavo.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyMain;

/** The device's network state. */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/** Whether the app's device is connected through a network of that type (ConnectivityManager.TYPE_...). */
	public static boolean isConnected(int type) {
		ConnectivityManager manager = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
		return active != null && active.isConnected() && active.getType() == type;
	}
}
