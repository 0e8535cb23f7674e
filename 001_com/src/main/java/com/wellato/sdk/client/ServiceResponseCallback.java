package com.wellato.sdk.client;

import org.json.JSONObject;

/**
 * Interface representing the callback received with a {@link ServiceResponse}.
 * 
 *
 */
interface ServiceResponseCallback {

	public abstract void onResponse(ServiceResponse serviceResponse, JSONObject responseBody, int opstatus);

}
