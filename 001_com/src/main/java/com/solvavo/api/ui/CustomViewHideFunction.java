package com.solvavo.api.ui;

import android.webkit.WebChromeClient;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

/** The back key's callback while a browser shows a full-screen video: hides it (also called ActivityCloseFunction). */
final class CustomViewHideFunction extends Function {
	private final WebChromeClient client;

	CustomViewHideFunction(WebChromeClient client) {
		this.client = client;
	}

	@Override
	public Object[] execute(Object[] args) {
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				client.onHideCustomView();
			}
		});
		return null;
	}
}
