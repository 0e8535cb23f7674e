package com.wellato.sdk.callback;

import com.wellato.sdk.common.KonyException;

import org.json.JSONObject;

/** Receives the back end's answer to a sign-out, or the error (an IdentityServiceException). */
public interface LogoutCallback {

	void onSuccess(JSONObject response);

	void onFailure(KonyException exception);
}
