package com.wellato.sdk.callback;

import com.wellato.sdk.common.KonyException;

import org.json.JSONObject;

/** Receives what an identity service fetched for the signed-in user (profile, user or security attributes), or the error. */
public interface AttributesCallback {

	void onSuccess(JSONObject response);

	void onFailure(KonyException exception);
}
