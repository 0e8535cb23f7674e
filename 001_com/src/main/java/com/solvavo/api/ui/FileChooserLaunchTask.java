package com.solvavo.api.ui;

import android.content.Intent;
import android.os.Parcelable;

import com.solvavo.android.KonyMain;

import app.recycler.PermissionManager;

/** Opens a page's file chooser once the camera permission is answered: with the camera among its choices if granted. */
final class FileChooserLaunchTask implements PermissionManager.PermissionCallback {
	private final KonyWeb web;
	private final Intent chooserIntent;
	private final Intent cameraIntent;

	FileChooserLaunchTask(KonyWeb web, Intent chooserIntent, Intent cameraIntent) {
		this.web = web;
		this.chooserIntent = chooserIntent;
		this.cameraIntent = cameraIntent;
	}

	@Override
	public final void onStatus(int status) {
		if (status == PermissionManager.STATUS_GRANTED) {
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {cameraIntent});
		}
		KonyMain.launchForResult(chooserIntent, web.activityResultListener);
	}
}
