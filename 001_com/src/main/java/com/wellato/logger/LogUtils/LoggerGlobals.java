/*
 * Process-wide static settings read by the formatter on every line: app id, version, session id,
 * time-zone preference (UTC by default) and date pattern, plus the Android application context.
 * Nothing is synchronized, so a setter call affects the next statement formatted on any thread.
 */
package com.wellato.logger.LogUtils;

import android.content.Context;

import com.wellato.logger.Constants.TimeZonePreferences;

public class LoggerGlobals {

	private static String AppId;
	private static String AppVersion;
	private static String SessionId;
	private static TimeZonePreferences TimeZone = TimeZonePreferences.UTC;
	private static String TimeFormat = "dd-MM-yyyy HH.mm.ss.SSS";

	private static Context AppContext;

	/**
	 * A null context is ignored, so the previously stored one is kept.
	 */
	public static void setAppContext(Context context) {
		if (context != null)
			AppContext = context;
	}

	public static Context getAppContext() {
		return AppContext;
	}

	public static void setAppID(String appId) {
		AppId = appId;
	}

	public static String getAppID() {
		return AppId;
	}

	public static void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public static String getAppVersion() {
		return AppVersion;
	}

	public static void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public static String getSessionId() {
		return SessionId;
	}

	public static void setTimeZone(TimeZonePreferences timeZone) {
		TimeZone = timeZone;
	}

	public static TimeZonePreferences getTimeZone() {
		return TimeZone;
	}

	/**
	 * The pattern is passed straight to SimpleDateFormat at format time, so an invalid pattern
	 * fails there rather than here.
	 */
	public static void setTimeFormat(String timeFormat) {
		TimeFormat = timeFormat;
	}


	public static String getTimeFormat() {
		return TimeFormat;
	}
}
