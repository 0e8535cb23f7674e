/*
 * Handles the user cancelling the Google Play services error dialog for a WearableConnection by
 * ending its wait for a resolution and reporting the stored failure code.
 */
package com.solvavo.api.wearable;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class ResolutionCancelListener implements DialogInterface.OnCancelListener{

	private WearableConnection connection;
	private KonyMain activity;
	private int errorCode;

	ResolutionCancelListener(WearableConnection connection, KonyMain activity, int errorCode){
		this.connection = connection;
		this.activity = activity;
		this.errorCode = errorCode;
	}

	@Override
	public final void onCancel(DialogInterface dialog){
		// Unregisters from the activity first, then reports the stored code and disconnects.
		activity.removeResolutionListener(connection);
		connection.sendStatus(errorCode);
		connection.disconnect();
	}
}
