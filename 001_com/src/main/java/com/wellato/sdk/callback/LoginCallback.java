package com.wellato.sdk.callback;

import com.wellato.sdk.common.KonyException;

import org.json.JSONObject;

/** Receives the back end's login answer (claims token, provider token, profile) of a sign-in, or the error (an IdentityServiceException). */
public interface LoginCallback {

	void onSuccess(JSONObject response);

	void onFailure(KonyException exception);
}
