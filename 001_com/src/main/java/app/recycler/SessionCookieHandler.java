package app.recycler;

/** Hands the service calls' session cookies (those without an expiry) to the web views, for this session only. */
public final class SessionCookieHandler {

	private SessionCookieHandler() {
	}

	public static void sync() {
		PersistentCookieHandler.copyToWebViews(true);
	}
}
