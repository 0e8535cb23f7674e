package com.wellato.sdk.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellato.cms.client.ApplicationStatus;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.identity.IdentityService;
import com.wellato.sdk.services.integration.IntegrationService;
import com.wellato.sdk.services.messaging.MessagingService;
import com.wellato.sdk.services.metrics.MetricsService;
import com.wellato.sdk.services.sync.Sync;
import com.wellato.sdk.services.sync.SyncFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's client: initialised with the app's key, secret and service document, it hands out the services and
 * holds the context, the app-status listener and the SDK's key-value storage.
 */
public class KonyClient {

	private static final String TAG = "KonyClient";

	public static Context mContext;
	public static ApplicationStatus applicationStatus;
	private static KonyClient instance;
	private static PreferenceStorage storageManager;

	private JSONObject serviceDoc = new JSONObject();
	private MessagingService messagingService;
	private ReportingServiceImpl metricsService;
	private final Map<String, IdentityService> identityServices = new HashMap<String, IdentityService>();
	private final Map<String, IntegrationService> integrationServices = new HashMap<String, IntegrationService>();

	/** The metrics endpoints of the service document. */
	public enum KonyReportingType {
		SESSION, CUSTOM
	}

	public static synchronized KonyClient getKonyClientInstance() {
		if (instance == null) {
			instance = new KonyClient();
		}
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Loads the native sync library. */
	public static void loadLibs() {
		System.loadLibrary("konysync");
	}

	/** The SDK's storage: values kept in the app's shared preferences, read back with the type they were stored with. */
	public static synchronized StorageManager getStorageManager() {
		if (storageManager == null || storageManager.context != mContext) {
			storageManager = new PreferenceStorage(mContext);
		}
		return storageManager;
	}

	/**
	 * Initialises the SDK with the app's key and secret and the service document that the app fetched: sets up the
	 * TLS trust that application.properties names, follows the app going to the background and back, and starts the
	 * metrics session when the document names the reporting service.
	 */
	public void initWithServiceDoc(Context context, String appKey, String appSecret, JSONObject serviceDoc) throws KonyException {
		setContext(context);
		this.serviceDoc = serviceDoc;
		KonySettings.setAppConfig(appKey, appSecret, serviceDoc);
		messagingService = null;
		metricsService = null;
		identityServices.clear();
		integrationServices.clear();
		IdentityServiceImpl.claimsToken = null;
		try {
			KonySSLSocketFactoryURLConnection.configure();
		} catch (IOException e) {
			KonyLogger.w(TAG, "application.properties not read: " + e.getMessage());
		}
		applicationStatus = ApplicationStatus.get(mContext);
		if (KonySettings.reportConfiguration != null) {
			getMetricsService();
			metricsService.captureSessionInfo(true);
		}
	}

	public synchronized IdentityService getIdentityService(String identityName) throws KonyException {
		JSONObject providers = serviceDoc.optJSONObject("login");
		if (identityName == null || providers == null || !providers.has(identityName)) {
			throw new KonyException(KonyException.INVALID_PROVIDER);
		}
		return identityServices.computeIfAbsent(identityName, name -> new IdentityServiceImpl(name, providers.optJSONObject(name)));
	}

	public synchronized IntegrationService getIntegrationService(String integrationServiceName) throws KonyException {
		JSONObject services = serviceDoc.optJSONObject("integsvc");
		if (integrationServiceName == null || services == null || !services.has(integrationServiceName)) {
			throw new KonyException(KonyException.INVALID_SERVICE_NAME);
		}
		return integrationServices.computeIfAbsent(integrationServiceName, name -> new IntegrationServiceImpl(services.optString(name)));
	}

	public synchronized MessagingService getMessagingService() throws KonyException {
		if (messagingService == null) {
			messagingService = new MessagingServiceImpl();
		}
		return messagingService;
	}

	public synchronized MetricsService getMetricsService() throws KonyException {
		if (metricsService == null) {
			metricsService = new ReportingServiceImpl();
		}
		return metricsService;
	}

	public Sync getSyncService(KonyFactoryOptions options) throws KonyException {
		return SyncFactory.getSyncInstance(mContext);
	}

	/** A {@link StorageManager} over shared preferences. */
	static final class PreferenceStorage implements StorageManager {
		final Context context;
		private final SharedPreferences preferences;

		PreferenceStorage(Context context) {
			this.context = context;
			this.preferences = context.getSharedPreferences("KonySDK", Context.MODE_PRIVATE);
		}

		@Override
		public void storeItem(Object key, Object data) {
			SharedPreferences.Editor editor = preferences.edit();
			String name = String.valueOf(key);
			if (data instanceof Long) {
				editor.putLong(name, (Long) data);
			} else if (data instanceof Integer) {
				editor.putInt(name, (Integer) data);
			} else if (data instanceof Boolean) {
				editor.putBoolean(name, (Boolean) data);
			} else {
				editor.putString(name, String.valueOf(data));
			}
			editor.commit();
		}

		@Override
		public Object getItem(Object key) {
			return preferences.getAll().get(String.valueOf(key));
		}

		@Override
		public boolean removeItem(Object key) {
			return preferences.edit().remove(String.valueOf(key)).commit();
		}
	}
}
