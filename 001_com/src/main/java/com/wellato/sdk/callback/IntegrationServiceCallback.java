package com.wellato.sdk.callback;

import com.wellato.sdk.common.KonyException;

import org.json.JSONObject;

/** Receives the JSON answer of an integration operation, or the error (an IntegrationServiceException). */
public interface IntegrationServiceCallback {

	void onSuccess(JSONObject response);

	void onFailure(KonyException exception);
}
