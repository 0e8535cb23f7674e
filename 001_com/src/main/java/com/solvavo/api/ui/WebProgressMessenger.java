/*
 * Reports how a page load ended. The load outcome picks either the widget's success callback or
 * its failure callback, and that callback is posted through KonyMain's handler with the widget as
 * its argument.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class WebProgressMessenger implements KonyCordovaWeb.PageStateListener {
	
	private WebWidget webWidget;

	WebProgressMessenger(final WebWidget webWidget) {
		super();
		this.webWidget = webWidget;
	}

	@Override
	public final void onPageLoaded(final boolean isSuccess) {
		Object jsCallback = LuaNil.nil;
		// True selects the entry under onSuccessKey and false the one under onFailureKey; if the
		// chosen lookup yields LuaNil.nil, nothing is posted.
		if (isSuccess) {
			jsCallback = this.webWidget.getTable(WebWidget.onSuccessKey);
		} else {
			jsCallback = this.webWidget.getTable(WebWidget.onFailureKey);
		}
		if (jsCallback != LuaNil.nil) {
			final Message message = Message.obtain();
			message.what = 1;
			message.obj = jsCallback;
			final Bundle data = new Bundle(1);
			data.putSerializable("key0", this.webWidget);
			// hideProgress is the inverse of showProgress, so a widget that shows progress sends
			// false here.
			data.putSerializable("hideProgress", !this.webWidget.showProgress);
			if (Build.VERSION.SDK_INT >= 29) {
				data.putSerializable("keepVKBOpen", true);
			}
			message.setData(data);
			KonyMain.getActivityContext();
			KonyMain.getHandler().sendMessage(message);
		}
	}
}
