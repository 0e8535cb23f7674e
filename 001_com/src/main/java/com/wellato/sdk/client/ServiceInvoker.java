/*
 * Collects request parameters and headers as name-value pairs, then passes both, with a URL,
 * method type and timeout, to a new KonyRestClient paired with a fresh SyncServiceCallback and
 * starts it. Any exception is rethrown as a KonyException with the unknown-exception code.
 */
package com.wellato.sdk.client;

import com.wellato.sdk.common.KonyException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ServiceInvoker {
	/**
	 * Created on the first addParam call; if no parameter was added, it stays null and is passed
	 * to the client as null.
	 */
	ArrayList<NameValuePair> params;
	ArrayList<NameValuePair> headers;

	

	public ServiceInvoker() {};
	/**
	 * A duplicate key is added as a separate pair, and pairs keep their insertion order.
	 */
	public void addParam(String key, String value) throws KonyException {
		try {
			if (params == null) {
				params = new ArrayList<NameValuePair>();
			}
			params.add(new BasicNameValuePair(key, value));
		} catch (Exception e) {
			throw new KonyException(e.getMessage(),
					KonyException.KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION, e.getStackTrace().toString());
		}

	}

	public void addHeader(String key, String value) throws KonyException {
		try {
			if (headers == null) {
				headers = new ArrayList<NameValuePair>();
			}
			headers.add(new BasicNameValuePair(key, value));
		} catch (Exception e) {
			throw new KonyException(e.getMessage(),
					KonyException.KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION, e.getStackTrace().toString());
		}
	}

	/**
	 * Each call builds a new client and callback from the lists as they are at that moment.
	 */
	public void invoke(String url, int methodType, long timeout) throws KonyException {

		try {
			SyncServiceCallback svcCallBack = new SyncServiceCallback();
			KonyRestClient restClient = new KonyRestClient(url, methodType,
					this.headers, this.params, timeout, svcCallBack);
			restClient.start();
		} catch (Exception e) {
			throw new KonyException(e.getMessage(),
					KonyException.KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION, e.getStackTrace().toString());
		}

	}

}
