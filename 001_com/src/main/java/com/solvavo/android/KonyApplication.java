package com.solvavo.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The runtime's Application: holds the application context for the parts that run before or without KonyMain,
 * and the runtime's logger.
 */
public class KonyApplication extends Application {

	static Context appContext;
	/** An app built for phones and tablets, and whether it runs on a tablet: its assets then sit under tab/. */
	public static boolean isUniversalApp;
	public static boolean isTabletDevice;
	/** True on a watch. */
	public static boolean isWearDevice;
	private static final Logger logger = new Logger();

	/** The runtime's logger: levels 0 debug, 1 trace, 2 error, 3 warning, 4 info, written to Logcat. */
	public static final class Logger {
		private static final int[] PRIORITIES = {Log.DEBUG, Log.VERBOSE, Log.ERROR, Log.WARN, Log.INFO};

		public void log(int level, String tag, String msg) {
			int priority = level >= 0 && level < PRIORITIES.length ? PRIORITIES[level] : Log.DEBUG;
			Log.println(priority, tag, String.valueOf(msg));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setAppContext(getApplicationContext());
	}

	public static Logger getLogger() {
		return logger;
	}

	public static void setAppContext(Context context) {
		appContext = context;
		isWearDevice = context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
	}
}
