/*
 * Passes each web loading progress update to the widget's script callback. It does this by posting
 * a handler message that carries the progress value and asks for progress to be hidden.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class WebLoadingMessenger implements KonyCordovaWeb.ProgressListener {
	
	private WebWidget webWidget;

	WebLoadingMessenger(final WebWidget webWidget) {
		super();
		this.webWidget = webWidget;
	}

	@Override
	public final void onProgressUpdate(final int progress) {
		// The callback is read again on every update, so a callback set later is used; while it is
		// nil, nothing is posted.
		if (webWidget.jsCallback != LuaNil.nil) {
			final Message message = Message.obtain();
			message.what = 1;
			message.obj = webWidget.jsCallback;
			final Bundle data = new Bundle(1);
			data.putSerializable("key0", progress);
			data.putSerializable("hideProgress", true);
			if (Build.VERSION.SDK_INT >= 29) {
				data.putSerializable("keepVKBOpen", true);
			}
			message.setData(data);
			KonyMain.getActivityContext();
			KonyMain.getHandler().sendMessage(message);
		}
	}
}
