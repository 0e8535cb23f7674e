package app.recycler;

import android.content.Context;

/** The app's localized texts: an i18n key is the name of one of the app's string resources. */
public final class AppConfig {

	private final Context context;

	private AppConfig(Context context) {
		this.context = context;
	}

	public static AppConfig getInstance(Context context) {
		return new AppConfig(context);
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
