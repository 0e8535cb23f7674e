/*
 * Keeps one shared Apache cookie store, created on first use of the class, which also initializes
 * Android's CookieSyncManager with the client context.
 */
package com.wellato.sdk.client;

import android.webkit.CookieSyncManager;

import org.apache.http.impl.client.BasicCookieStore;

class KonyCookieSyncManager {
	
	
	private static BasicCookieStore cookieStore;

	/**
	 * The argument is ignored, so every caller gets the same store instance.
	 */
	public static BasicCookieStore getCookieStore(String legacyServicesAppServices) {
		return cookieStore;
	}

	static {
		cookieStore= new BasicCookieStore();
		CookieSyncManager.createInstance(KonyClient.getContext());
	}
}
