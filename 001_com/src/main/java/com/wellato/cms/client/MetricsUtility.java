package com.wellato.cms.client;

import org.json.JSONObject;

/** The CMS client's side of the metrics' shared state and reporting params (see the SDK's MetricsUtility). */
class MetricsUtility extends com.wellato.sdk.client.MetricsUtility {

	static JSONObject getDeviceInfo(MetricsRequestType type) {
		int operation = type == MetricsRequestType.TYPE_SESSION ? 1 : type == MetricsRequestType.TYPE_CUSTOM_METRICS ? 2 : 4;
		return getDeviceInfo(operation, KonyCMSSettings.appConfiguration);
	}
}
