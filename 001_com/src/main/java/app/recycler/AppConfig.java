package app.recycler;

import android.content.Context;

import java.util.Locale;

/**
 * The app's settings, read by key: the values of application.properties (see {@link AppConfig2}); and its locale,
 * the device's, since the runtime has no i18n setting of its own.
 */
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

	/** The current locale as language[_COUNTRY], e.g. "en_US" (also called getLocale). */
	public String getCurrentLocale() {
		return Locale.getDefault().toString();
	}
}
