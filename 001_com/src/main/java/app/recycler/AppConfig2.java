package app.recycler;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's build settings, from application.properties in its assets (tab/application.properties for a universal
 * app on a tablet). The network settings: httpConnectTimeout and httpReadTimeout in seconds (-1 or unset: the
 * default), httpCacheSize in MB, httpMaxConnections, httpConnectionPool, httpKeepAlive, httpExpectContinue,
 * httpCompression.
 */
public final class AppConfig2 {

	private static Properties properties;

	private AppConfig2() {
	}

	private static synchronized Properties properties() {
		if (properties == null) {
			properties = new Properties();
			String name = KonyApplication.isUniversalApp && KonyApplication.isTabletDevice ? "tab/application.properties" : "application.properties";
			InputStream stream = null;
			try {
				stream = KonyMain.getAppContext().getAssets().open(name);
				properties.load(stream);
			} catch (IOException e) {
				KonyApplication.getLogger().log(0, "AppConfig", "No " + name + ": defaults apply");
			} finally {
				ValueConverter.closeQuietly(stream);
			}
		}
		return properties;
	}

	private static long number(String key, long fallback) {
		String value = properties().getProperty(key);
		try {
			return value == null ? fallback : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static boolean flag(String key, boolean fallback) {
		String value = properties().getProperty(key);
		return value == null ? fallback : Boolean.parseBoolean(value.trim());
	}

	/** A size setting (e.g. TextBoxHeight: "40dp", "10%", "30px") as a {@link ContainerView.FlexMath} value; 0 when unset. */
	public static long getLong(String key) {
		return ContainerView.FlexMath.parse(properties().getProperty(key));
	}

	/** The setting under key in application.properties, or null. */
	public static String getProperty(String key) {
		return properties().getProperty(key);
	}

	/** The subdirectory of the app's files where it keeps its data: "/", the files directory itself. */
	public static String getDataSubdirectory() {
		return "/";
	}

	public static int getConnectTimeout() {
		return (int) number("httpConnectTimeout", -1);
	}

	public static int getReadTimeout() {
		return (int) number("httpReadTimeout", -1);
	}

	public static long getHttpCacheSizeMb() {
		return number("httpCacheSize", 10);
	}

	public static long getMaxConnections() {
		return number("httpMaxConnections", 5);
	}

	public static boolean isConnectionPoolEnabled() {
		return flag("httpConnectionPool", true);
	}

	public static boolean isKeepAliveEnabled() {
		return flag("httpKeepAlive", true);
	}

	public static boolean isExpectContinueEnabled() {
		return flag("httpExpectContinue", false);
	}

	public static boolean isCompressionEnabled() {
		return flag("httpCompression", true);
	}

	/** A size setting (such as FlexContainerWidth) as a flex value; unset when the app gives none. */
	public static long getSizeValue(String key) {
		String value = properties().getProperty(key);
		return value == null ? ContainerView.FlexMath.UNSET : ContainerView.FlexMath.parse(value.trim());
	}
}
