/*
 * Opens a Wearable API connection through a GoogleApiClient and reports suspensions and failures
 * to a script callback as integer codes. A user-resolvable failure, arriving while an activity
 * exists and the app state is 1, shows the Play services error dialog and registers this object
 * with the activity for the result. A result then triggers a reconnect, while cancelling the
 * dialog goes through ResolutionCancelListener. Every other failure and every suspension reports a
 * code and disconnects.
 */
package com.solvavo.api.wearable;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

/**
 Connects to the Wearable API through a GoogleApiClient and reports
 connection failures to the given callback.
*/

public class WearableConnection extends KonyActivityLifeCycleListener implements ConnectionCallbacks, OnConnectionFailedListener, ScrollHost.ResolutionListener {

	protected GoogleApiClient apiClient;

	private Function callback;

	/**
	 * Set once the dialog is shown and never cleared, so each instance offers the dialog at most
	 * once, and later failures report and disconnect.
	 */
	private boolean resolutionShown = false;
	
	private static String TAG = "KonyWearableConnection.";

	/**
	 * Builds the client but does not connect it, so connect() must be called afterwards;
	 * connection callbacks come back to this object.
	 */
	public WearableConnection(Function callback){
		this.callback = callback;
		 apiClient = new GoogleApiClient.Builder(KonyMain.getAppContext())
			.addApi(Wearable.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
	}

	public final void connect(){
		if(apiClient != null)
			apiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
		KonyApplication.getLogger().log(0, TAG, "onConnectionSuspended() is called ");
		// Maps the suspension cause to a status: 2 sends 12, 1 sends 13, and anything else sends
		// -1; the client is disconnected whichever case runs.
		switch (cause) {
			case 2: 
				sendStatus(12);
					break;
			case 1:   
				sendStatus(13);
					break;
			default: 
				sendStatus(-1);
					break;
		}
		disconnect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		KonyApplication.getLogger().log(0, TAG, "onConnectionFailed is called");
		int errorCode = result.getErrorCode();
		int konyErrorCode = toKonyErrorCode(errorCode);
		KonyMain activity = KonyMain.getActivityContext();		
		if(activity != null && KonyMain.appState == 1 && GoogleApiAvailability.getInstance().isUserResolvableError(errorCode) && !resolutionShown){
			// Registered before the dialog is shown so that onResolutionResult can receive the
			// outcome; the cancel listener and onResolutionResult both remove it.
			activity.addResolutionListener(this);
			OnCancelListener onCancelListener = new ResolutionCancelListener(this, activity, konyErrorCode);
			Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 999, onCancelListener);
			d.show();
			resolutionShown = true;
		}
		else{
			KonyApplication.getLogger().log(2, TAG, "Connection to Google API client has failed");
			sendStatus(konyErrorCode);
			disconnect();
		}
	}

	/**
	 * Posts a message with what=1 to the main handler, carrying the callback as obj and the code
	 * under key0; nothing is sent when callback is null.
	 */
	public void sendStatus(int errorCode){
		if(callback != null){
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle b = new Bundle(3);
			b.putSerializable("key0", errorCode);
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		}
	}

	@Override
	public final void onResolutionResult(int resultCode) {
		// RESULT_OK and RESULT_CANCELED both retry the connection, and any other result code only
		// unregisters.
		KonyMain.getActivityContext().removeResolutionListener(this);
		if(resultCode == Activity.RESULT_OK){
			if(apiClient != null) 
				apiClient.connect();
		}
		else if(resultCode == Activity.RESULT_CANCELED){
			// user cancelled the dialog
			if(apiClient != null) 
				apiClient.connect();           
		}
	}

	public void disconnect(){
		if(apiClient != null)
			apiClient.disconnect();
	}
	
	/**
	 * Translates a status code by a fixed lookup, so 4004 gives 10 and 16 gives 1, while codes not
	 * listed give -1.
	 */
	public static int toKonyErrorCode(int statusCode){
		int res = -1;

		// Maps Google Play services and Wearable status codes to Kony error constants
		if(statusCode == 1)
			res = 4;
		else if(statusCode == 18)
			res = 5;
		else if(statusCode == 2)
			res = 6;
		else if(statusCode == 8)
			res = 7;
		else if(statusCode == 7)
			res = 8;
		else if(statusCode == 4000)
			res = 9;
		else if(statusCode == 4004)
			res = 10;
		else if(statusCode == 4003)
			res = 11;
		else if(statusCode == 16)
			res = 1;
		else if(statusCode == 3)
			res = 2;
		else if(statusCode == 9)
			res  = 3; 

		KonyApplication.getLogger().log(0, TAG, "getKonyErrorConstant is called statusCode = " + statusCode + " return res = " + res);
		return res;
	}
}
