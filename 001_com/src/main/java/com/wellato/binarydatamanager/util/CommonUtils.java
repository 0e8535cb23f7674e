package com.wellato.binarydatamanager.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers shared by the binary tasks: the network options of a task, the end point of a template and the Kony
 * authorization header. An auth context holds "url" (the services base URL, e.g. http://host/services) and
 * "X-Kony-Authorization" (the token).
 */
public class CommonUtils {

	private static final String KONY_AUTHORIZATION = "X-Kony-Authorization";

	/** The network options of a task: the caller's "options", and the application context that runs the request. */
	public static Map<String, Object> getNetworkOptions(Map<String, Object> inputContext) {
		HashMap<String, Object> networkOptions = new HashMap<>();
		Object options = inputContext.get("options");
		if (options instanceof Map) {
			networkOptions.putAll((Map<String, Object>) options);
		}
		Object context = inputContext.get("applicationContext");
		if (context != null) {
			networkOptions.put("context", context);
		}
		return networkOptions;
	}

	/** The end point named by a template's "domain" ("#middlewaredomain": the auth context's URL) and "relativepath". */
	public static String getEndPointURL(JSONObject template, Map<String, Object> authContext) {
		return getEndPointURL(template.optString("domain", "#middlewaredomain"), template.optString("relativepath"), authContext);
	}

	public static String getEndPointURL(Map<String, Object> serviceConfig, Map<String, Object> authContext) {
		Object domain = serviceConfig.get("domain");
		Object relativePath = serviceConfig.get("relativepath");
		return getEndPointURL(domain == null ? "#middlewaredomain" : domain.toString(), relativePath == null ? "" : relativePath.toString(), authContext);
	}

	private static String getEndPointURL(String domain, String relativePath, Map<String, Object> authContext) {
		Object base = "#middlewaredomain".equals(domain) ? (authContext == null ? null : authContext.get("url")) : domain;
		return base == null ? null : base + relativePath;
	}

	public static HashMap<String, String> injectKonyAuthorization(HashMap<String, String> headers, Map<String, Object> authContext) {
		HashMap<String, String> result = headers == null ? new HashMap<String, String>() : headers;
		if (authContext != null && authContext.get(KONY_AUTHORIZATION) != null) {
			result.put(KONY_AUTHORIZATION, authContext.get(KONY_AUTHORIZATION).toString());
		}
		return result;
	}

	public static HashMap<String, Object> getHashMapFromJSONObject(JSONObject jsonObject) {
		HashMap<String, Object> map = new HashMap<>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jsonObject.opt(key));
		}
		return map;
	}
}
