package com.solvavo.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyMain;

/** The device's network state. */
public final class NetworkState {

	/** Network types for {@link #isConnected}: 1 Wi-Fi, 2 mobile, 3 either. */
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	private NetworkState() {
	}

	/** Whether the device is connected over one of the given network types. */
	public static boolean isConnected(int types) {
		ConnectivityManager manager = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Ethernet counts as Wi-Fi and any other connected type as mobile; types is a bit mask, so
		// 3 matches both and 0 matches nothing.
		int type = info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET ? WIFI : MOBILE;
		return (types & type) != 0;
	}
}
