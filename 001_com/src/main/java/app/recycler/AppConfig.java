package app.recycler;

import android.content.Context;

import com.solvavo.android.KonyMain;

import java.util.Locale;

/**
 * The app's settings, read by key: the values of application.properties (see {@link AppConfig2}); its locale, the
 * device's, since the runtime has no i18n setting of its own; and its localized texts: an i18n key is the name of one
 * of the app's string resources.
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

	/** The text of the key in args[0] in the app's current locale, or null when the app has none under it. */
	public Object getLocalizedString(Object[] args) {
		if (args.length == 0 || !(args[0] instanceof String)) {
			return null;
		}
		Context context = KonyMain.getAppContext();
		int id = context.getResources().getIdentifier((String) args[0], "string", context.getPackageName());
		return id != 0 ? context.getString(id) : null;
	}

	/** The current locale as language[_COUNTRY], e.g. "en_US" (also called getLocale). */
	public String getCurrentLocale() {
		return Locale.getDefault().toString();
	}
}
