package com.wellato.cms.client;

/** The outcome of a metrics request: the server's answer, or the error. */
interface INetworkMetricsCallback {

	void onSuccess(String responseData);

	void onError(String error);
}
