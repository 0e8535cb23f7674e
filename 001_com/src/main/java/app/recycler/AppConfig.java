package app.recycler;

import android.content.Context;

/** The app's settings and texts: an i18n key's text is the app's string resource of that name, in the current locale. */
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

	/** The text of the i18n key args[0]; the key itself when the app has no such text. */
	public String getI18nString(Object[] args) {
		String key = String.valueOf(args[0]);
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : key;
	}
}
