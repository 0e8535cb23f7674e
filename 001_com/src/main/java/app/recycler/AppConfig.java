package app.recycler;

import android.content.Context;

/** The app's settings, read by key: the values of application.properties (see {@link AppConfig2}). */
public final class AppConfig {

	private static AppConfig instance;

	private AppConfig() {
	}

	public static synchronized AppConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/** The setting named by args[0], or null. */
	public Object getValue(Object[] args) {
		return AppConfig2.getProperty((String) args[0]);
	}
}
