package com.wellato.cms.client;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MetricsNetworkUtility {

	/**
	 * This method makes a POST network call.
	 * 
	 * @param requestUrl the network request URL.
	 * 
	 * @param getParams the query parameters.
	 * 
	 * @param type the metrics request type, used to build the headers.
	 * 
	 * @param postParam the data to be POSTed.
	 * 
	 * @param callback a callback to notify on completion or failure.
	 * 
	 * @param params
	 *            (optional - pass NULL) additional customizations can be made
	 *            to the network calls via parameters to this method.
	 */
	public static void POST(String requestUrl, HashMap<String, String> getParams, MetricsRequestType type, Object postParam, final INetworkMetricsCallback callback, Map<String, Object> params) {

		KNYNetworkUtility.POST(requestUrl, getParams, MetricsNetworkUtility.getHeaders(type), KNYRequestContentType.KNYRequestContentTypeFormURLEncoded,
				postParam, MetricsNetworkUtility.getNetworkCallbackHandler(callback), MetricsNetworkUtility.getConsolidatedOptions(params));
	}
	/**
	 * Prepares the options that would be passed to the network call. Copies the given params, if any,
	 * and adds Context and SkipMessageIntegrity to them.
	 * @param params
	 * @return options
	 */
	private static Map<String, Object> getConsolidatedOptions(Map<String, Object> params) {
		Map<String, Object> options = new HashMap(8);
		if (params != null) {
			options.putAll(params);
		}
		options.put("context", KonyCMSClient.getContext());
		options.put("skipMessageIntegrity", true);
		return options;
	}
	/**
	 * Retrieves the headers accordingly
	 * @param type
	 * @return HashMap<String, String>
	 */
	public static HashMap<String, String> getHeaders(MetricsRequestType type) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Kony-App-Key", KonyCMSSettings.appConfiguration.get("appkey"));
		headers.put("X-Kony-App-Secret", KonyCMSSettings.appConfiguration.get("appsecret"));
		headers.put("X-Kony-SDK-Type", KonyCMSVersion.getSdkType());
		headers.put("X-Kony-SDK-Version", KonyCMSVersion.getSdkVersion());
		headers.put("X-Kony-Platform-Type", KonyCMSVersion.getPlatformType());
		headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

		switch (type) {
		case TYPE_SESSION:
			headers.put("X-Kony-RequestId", MetricsUtility.generateUUID());
			break;

		case TYPE_CUSTOM_METRICS:
			headers.put("X-Kony-RequestId", MetricsUtility.generateUUID());
			break;

		case TYPE_METRICS:
			headers.put("X-Kony-RequestId", BatchEventManager.getRequestID());
			break;

		default:
			break;
		}

		return headers;
	}
	/**
	 * retrieves the callback from the user and validates whether the network was successful or not.
	 * @param networkCallback
	 * @return INetworkCallback
	 */
	private static INetworkCallback getNetworkCallbackHandler(final INetworkMetricsCallback networkCallback) {
		
		return new INetworkCallback() {

			@SuppressWarnings("rawtypes")
			public void onNetworkResponseReceived(HashMap response, NetworkException e) {

				String op = null;
				boolean errorFound = false;

				if (response != null) {
					KNYHttpResponse httpResponse = (KNYHttpResponse) response.get("httpResponse");
					if (httpResponse != null && (httpResponse.getStatusCode() == 200 || httpResponse.getStatusCode() == 504)) {
						byte[] responseData = httpResponse.getBody();
						if (responseData != null) {
							op = new String(responseData);
						}
						if (op != null) {
							try {
								MetricsNetworkUtility.validateOpStatus(op);
							} catch (KonyException kmfEx) {
								errorFound = true;
								op = kmfEx.toString();
								KonyLogger.getSharedInstance().logError(op);
							}
						} else { // response body is null
							errorFound = false;
						}
					} else if (e != null) {
						errorFound = true;
						op = e.toString();
					} else {
						errorFound = true;
						op = "Invalid StatusCode " + httpResponse.getStatusCode();
					}
				} else {
					errorFound = true;
					op = e.toString();
				}
				if (errorFound) {
					networkCallback.onError(op);
				} else {
					networkCallback.onSuccess(op);
				}
			}
		};
	}
	/**
	 * validates the opstatus from the networkresponse
	 * @param opReceived
	 * @throws KonyException
	 */
	private static void validateOpStatus(String opReceived) throws KonyException {

		try {
			JSONObject jsonObject = new JSONObject(opReceived);
			int opStatusReceived = 0;
			if (jsonObject.has("opstatus")) {
				opStatusReceived = jsonObject.getInt("opstatus");
				KonyLogger.getSharedInstance().logInfo("Server responded with opstatus:  " + opStatusReceived);
				if (opStatusReceived != 0) {
					throw new KonyException("Server responded with invalid opstatus", "-1");
				}
			}

		} catch (NullPointerException | JSONException e) {

			String errMsg = "Error in converting response to JSON object.";
			KonyLogger.getSharedInstance().logError(errMsg);

			throw new KonyException(errMsg + e.toString(), e);
		}
	}
}
