package com.wellato.sdk.client;

import org.json.JSONObject;

/**
 * Interface representing the callback received on a service invocation.
 * 
 *
 */
interface ServiceCallback {

	public void onSuccess(JSONObject response);

	public void onFailure(JSONObject response, int opstatus);
}
