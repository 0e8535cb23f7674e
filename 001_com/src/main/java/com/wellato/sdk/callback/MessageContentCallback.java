package com.wellato.sdk.callback;

import com.wellato.sdk.common.KonyException;

import org.json.JSONObject;

/** Receives the messages or the message content that a messaging (KMS) call fetched, or the error. */
public interface MessageContentCallback {

	void onSuccess(JSONObject response);

	void onFailure(KonyException exception);
}
