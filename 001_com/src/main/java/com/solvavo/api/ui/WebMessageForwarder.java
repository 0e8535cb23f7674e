/*
 * Passes a safe browsing hit to the script function stored under onSafeBrowsingHitKey. It posts a
 * handler message whose data holds the widget, the URL and the threat type as key0, key1 and key2.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class WebMessageForwarder implements KonyCordovaWeb.SafeBrowsingListener {
	
	private WebWidget webWidget;

	WebMessageForwarder(final WebWidget webWidget) {
		super();
		this.webWidget = webWidget;
	}

	@Override
	public final void onUnsafeResource(String url, int threatType) {
		final Object jsCallback = webWidget.getTable(WebWidget.onSafeBrowsingHitKey);
		// Only a Function value goes on as message.obj; any other stored value, nil included, ends
		// the call quietly.
		if (!(jsCallback instanceof Function) || jsCallback == LuaNil.nil) {
			return;
		}
		final Message message = Message.obtain();
		message.what = 1;
		message.obj = jsCallback;
		final Bundle data = new Bundle();
		data.putSerializable("key0", webWidget);
		data.putSerializable("key1", url);
		data.putSerializable("key2", threatType);
		if (Build.VERSION.SDK_INT >= 29) {
			data.putSerializable("keepVKBOpen", true);
		}
		message.setData(data);
		// When there is no activity context, the message is built but never sent.
		if (KonyMain.getActivityContext() != null) {
			KonyMain.getActivityContext();
			KonyMain.getHandler().sendMessage(message);
		}
	}
}
