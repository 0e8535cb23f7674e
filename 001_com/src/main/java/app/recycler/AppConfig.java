package app.recycler;

import android.content.Context;

import java.util.Locale;

/** The app's locale settings: the runtime has no i18n setting of its own, so the current locale is the device's. */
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

	/** The current locale as language[_COUNTRY], e.g. "en_US" (also called getLocale). */
	public String getCurrentLocale() {
		return Locale.getDefault().toString();
	}
}
