package com.wellato.sdk.client;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metrics' shared state (the event buffer, the session, the custom metrics to send) and the
 * {@code konyreportingparams} JSON sent with each request: the device and app, plus the session (operation 1), the
 * custom metrics (2) or the batch of stored events (4).
 */
public class MetricsUtility {

	public static Vector<Hashtable> eventBuffer = new Vector<Hashtable>();
	public static int temp_batchSize;
	public static String sessionId;
	public static String sessionType = "I";
	/** Parameters of the app set by its client, sent with every request. */
	public static Hashtable clientParams;
	private static String groupId;
	private static Object metrics;

	public static void setGroupId(String id) {
		groupId = id;
	}

	public static void setMetrics(Object data) {
		metrics = data;
	}

	/** The current session's id; a new one when none is set. */
	public static synchronized String getSID() {
		if (sessionId == null) {
			sessionId = generateUUID();
		}
		return sessionId;
	}

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	public static String getCurrentDateTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** Ends the session: the next one gets a new id. */
	public static void clearLastAccess() {
		KonyClient.getStorageManager().removeItem("konyLastAccessTime");
		sessionId = null;
	}

	/** Records when the app went to the background, which decides on return whether a new session starts. */
	public static void captureBackgroundTime() {
		KonyClient.getStorageManager().storeItem("konyLastAccessTime", new Date().getTime());
	}

	static JSONObject getDeviceInfo(int operation) {
		return getDeviceInfo(operation, KonySettings.appConfiguration);
	}

	protected static JSONObject getDeviceInfo(int operation, Map<String, String> appConfiguration) {
		JSONObject info = new JSONObject();
		try {
			Context context = KonyClient.getContext();
			info.put("did", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			info.put("dm", Build.MODEL);
			info.put("os", Build.VERSION.RELEASE);
			info.put("plat", "android");
			int screen = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			info.put("chnl", screen >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "mobile");
			info.put("aname", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
			info.put("aver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			info.put("atype", "native");
			if (appConfiguration != null) {
				for (String key : new String[]{"mfaid", "mfbaseid", "mfaname"}) {
					if (appConfiguration.get(key) != null) {
						info.put(key, appConfiguration.get(key));
					}
				}
			}
			info.put("kuid", KonyClient.getStorageManager().getItem("konyUserID"));
			info.put("rsid", getSID());
			info.put("stype", sessionType);
			info.put("ts", getCurrentDateTime());
			switch (operation) {
				case 1:
					info.put("svcid", "RegisterKonySession");
					break;
				case 2:
					info.put("svcid", "CaptureKonyCustomMetrics");
					info.put("groupId", groupId);
					info.put("metrics", metrics instanceof Vector ? new JSONArray((Vector) metrics)
							: metrics instanceof Hashtable ? new JSONObject((Hashtable) metrics) : metrics);
					break;
				case 4:
					info.put("svcid", "SendEvents");
					JSONArray events = new JSONArray();
					for (Hashtable event : DatabaseHandler.events(context, temp_batchSize)) {
						events.put(new JSONObject(event));
					}
					info.put("events", events);
					break;
				default:
					break;
			}
			if (clientParams != null) {
				for (Object key : clientParams.keySet()) {
					info.put(String.valueOf(key), clientParams.get(key));
				}
			}
		} catch (JSONException | android.content.pm.PackageManager.NameNotFoundException e) {
			KonyLogger.e("MetricsUtility", "Reporting params incomplete: " + e.getMessage());
		}
		return info;
	}
}
