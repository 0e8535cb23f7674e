/*
 * A single shared X509TrustManager whose client and server checks return without throwing, so no
 * certificate chain is rejected, and which names no accepted issuers.
 */
package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of the "All" network trust configuration: it accepts every certificate.
 */
public class KonyAllowAllTrustManager implements X509TrustManager {

	private static final KonyAllowAllTrustManager INSTANCE = new KonyAllowAllTrustManager();

	private KonyAllowAllTrustManager() {
	}

	public static X509TrustManager getInstance() {
		return INSTANCE;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// It returns an empty array rather than null, so callers can iterate the issuers.
		return new X509Certificate[0];
	}
}
