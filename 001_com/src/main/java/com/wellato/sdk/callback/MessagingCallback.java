package com.wellato.sdk.callback;

import com.wellato.sdk.common.KonyException;

import org.json.JSONObject;

/** Receives the result of a messaging (KMS) call: the server's JSON answer, or the error. */
public interface MessagingCallback {

	void onSuccess(JSONObject response);

	void onFailure(KonyException exception);
}
