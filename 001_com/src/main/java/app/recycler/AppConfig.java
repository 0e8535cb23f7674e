package app.recycler;

import android.content.Context;

import java.util.Locale;

/**
 * The app's settings, read by key: the values of application.properties (see {@link AppConfig2}); its texts: an i18n
 * key is the name of one of the app's string resources; and its locale, the device's, since the runtime has no i18n
 * setting of its own.
 */
public final class AppConfig {

	private static AppConfig instance;
	private final Context context;

	private AppConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfig(context);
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

	/** The text of the key in args[0] in the app's current locale, or null when the app has none under it. */
	public Object getLocalizedString(Object[] args) {
		if (args.length == 0 || !(args[0] instanceof String)) {
			return null;
		}
		int id = context.getResources().getIdentifier((String) args[0], "string", context.getPackageName());
		return id != 0 ? context.getString(id) : null;
	}
}
