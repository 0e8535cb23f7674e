package com.wellato.sdk.client;

import com.wellato.sdk.common.KonyException;

/** A {@link KonyRestClient} whose timeout and accepted HTTP status codes are set by the caller. */
class KonyRestClient2 extends KonyRestClient {

	KonyRestClient2(String url, String method, String contentType, ServiceCallback callback) throws KonyException {
		super(url, method, contentType, callback);
	}

	void setTimeOutInSecs(int seconds) {
		timeoutMillis = seconds * 1000;
	}

	void setAcceptedHttpCodes(int[] codes) {
		acceptedHttpCodes = codes;
	}
}
