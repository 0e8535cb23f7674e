/*
 * Forwards a service response, its context handle, success flag, error message and code unchanged
 * to a native handler.
 */
package com.wellato.sdk.client;

public class SyncServiceCallback {

	public void call(String response, long context, boolean isSuccess,
			String errorMessage, String mfcode) {
		ndkinvokeServiceHandler(response, context, isSuccess, errorMessage,mfcode);
	}
	native void ndkinvokeServiceHandler(String response, long context,
			boolean isSuccess, String errorMessage,String mfcode);


}
