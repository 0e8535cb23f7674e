package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/** Tells the app whether WebView took its safe-browsing allow list. */
final class WhitelistCallbackAdapter implements ValueCallback<Boolean> {
	private final KonyWeb.WhitelistListener listener;

	WhitelistCallbackAdapter(KonyWeb.WhitelistListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onReceiveValue(Boolean success) {
		listener.onWhitelistSet(success);
	}
}
