package com.wellato.sdk.callback;

import com.wellato.sdk.common.KonyException;

import org.json.JSONObject;

/** Receives the login answer of a sign-in through the provider's login page in a WebView, or the error (an IdentityServiceException). */
public interface WebViewCallback {

	void onSuccess(JSONObject response);

	void onFailure(KonyException exception);
}
