/*
 * Passes WebView's safe browsing start result on to a listener.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/** Tells the app whether WebView's safe browsing started. */
final class SafeBrowsingInitAdapter implements ValueCallback<Boolean> {
	private final KonyWeb.SafeBrowsingInitListener listener;

	SafeBrowsingInitAdapter(KonyWeb.SafeBrowsingInitListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onReceiveValue(Boolean success) {
		// A null result counts as not started, since only Boolean.TRUE gives true.
		listener.onInit(Boolean.TRUE.equals(success));
	}
}
