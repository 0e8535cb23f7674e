package com.wellato.cms.client;

import android.content.Context;

import com.wellato.cms.services.metrics.MetricsService;
import com.wellato.sdk.client.KonyClient;
import com.wellato.sdk.client.MetricsUtility;
import com.wellato.sdk.client.StorageManager;
import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * The CMS client: initialised with the app's key and secret and the service document, it starts the metrics
 * session and hands out the metrics service. Its context and storage are the SDK's.
 */
public class KonyCMSClient {

	static ApplicationStatus applicationStatus;
	private MetricsServiceImpl metricsService;

	static Context getContext() {
		return KonyClient.getContext();
	}

	static StorageManager getStorageManager() {
		return KonyClient.getStorageManager();
	}

	/**
	 * Reads the service document's reporting URLs, follows the app going to the background and back, and captures the
	 * session; throws when the document gives no reporting service.
	 */
	public void initWithServiceDoc(Context context, String appKey, String appSecret, JSONObject serviceDoc) throws KonyException {
		KonyClient.setContext(context);
		KonyCMSSettings.setAppConfig(serviceDoc);
		KonyCMSSettings.appConfiguration.put("appkey", appKey);
		KonyCMSSettings.appConfiguration.put("appsecret", appSecret);
		applicationStatus = ApplicationStatus.get(context);
		metricsService = new MetricsServiceImpl();
		metricsService.captureSessionInfo(true);
	}

	public MetricsService getMetricsService() {
		return metricsService;
	}

	/** Parameters of the app that go with every metrics request. */
	public void setClientParams(Hashtable clientParams) {
		MetricsUtility.clientParams = clientParams;
	}
}
