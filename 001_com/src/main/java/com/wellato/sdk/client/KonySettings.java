package com.wellato.sdk.client;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's settings taken from the service document: the app's key and secret, its id, base id and name, the metrics (reporting) URLs and
 * the messaging (KMS) configuration.
 */
class KonySettings {

	static Map<String, String> appConfiguration;
	static Map<String, String> reportConfiguration;
	static Map<String, String> kmsConfiguration;
	static String currentException = null;

	/** Reads the service document; the services whose section is missing or broken stay unset. */
	static void setAppConfig(String appKey, String appSecret, JSONObject serviceDoc) {
		// Each call replaces all three maps; nothing from an earlier document survives.
		appConfiguration = new HashMap<String, String>();
		appConfiguration.put("appkey", appKey);
		appConfiguration.put("appsecret", appSecret);
		for (String[] key : new String[][]{{"mfaname", "name"}, {"mfbaseid", "baseId"}, {"mfaid", "appId"}}) {
			// A missing key leaves its entry out rather than storing empty text.
			if (serviceDoc.has(key[1])) {
				appConfiguration.put(key[0], serviceDoc.optString(key[1]));
			}
		}
		// Cleared first, so an absent section leaves its map null rather than an old one.
		reportConfiguration = null;
		kmsConfiguration = null;
		currentException = null;
		try {
			JSONObject reporting = serviceDoc.optJSONObject("reportingsvc");
			if (reporting != null) {
				reportConfiguration = new HashMap<String, String>();
				reportConfiguration.put("sessionurl", reporting.getString("session"));
				reportConfiguration.put("customurl", reporting.getString("custom"));
			}
		} catch (JSONException e) {
			// Either key missing drops the whole section and keeps the message; a failure in the
			// messaging section overwrites it.
			currentException = "Service document error :" + e.getMessage();
			reportConfiguration = null;
		}
		try {
			JSONObject messaging = serviceDoc.optJSONObject("messagingsvc");
			if (messaging != null) {
				kmsConfiguration = new HashMap<String, String>();
				kmsConfiguration.put("url", messaging.getString("url"));
				kmsConfiguration.put("appId", messaging.getString("appId"));
			}
		} catch (JSONException e) {
			currentException = "Service document error :" + e.getMessage();
			kmsConfiguration = null;
		}
	}
}
