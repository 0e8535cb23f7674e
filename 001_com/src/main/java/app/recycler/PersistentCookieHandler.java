package app.recycler;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cookie handler of service calls: one cookie store kept for the app's life, so that cookies set by one call go
 * with the next. A call that sets its own Cookie header has its URI attached: the store adds none to it then.
 */
public final class PersistentCookieHandler extends CookieManager {

	private static final CookieStore store = new CookieManager().getCookieStore();
	private static final Set<URI> ownCookies = Collections.newSetFromMap(new ConcurrentHashMap<URI, Boolean>());

	public PersistentCookieHandler(CookieStore store, CookiePolicy policy) {
		super(store, policy);
	}

	/** The store for calls to that url. */
	public static CookieStore getStore(String url) {
		return store;
	}

	/** The next call to uri carries the cookies that the app set in its own header. */
	public static void attachCookies(URI uri) {
		ownCookies.add(uri);
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
		if (ownCookies.remove(uri)) {
			return Collections.emptyMap();
		}
		return super.get(uri, requestHeaders);
	}

	/** Hands the service calls' cookies to the web views' cookie manager, which keeps them. */
	public static void sync() {
		copyToWebViews(false);
	}

	static void copyToWebViews(boolean sessionOnly) {
		android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
		for (URI uri : store.getURIs()) {
			for (HttpCookie cookie : store.get(uri)) {
				if (!sessionOnly || cookie.getMaxAge() == -1) {
					manager.setCookie(uri.toString(), toSetCookieHeader(cookie));
				}
			}
		}
		if (!sessionOnly) {
			manager.flush();
		}
	}

	/** The cookie as a Set-Cookie header value, with its lifetime, domain and path. */
	private static String toSetCookieHeader(HttpCookie cookie) {
		StringBuilder header = new StringBuilder(cookie.getName()).append('=').append(cookie.getValue());
		if (cookie.getMaxAge() >= 0) {
			header.append("; Max-Age=").append(cookie.getMaxAge());
		}
		if (cookie.getDomain() != null) {
			header.append("; Domain=").append(cookie.getDomain());
		}
		if (cookie.getPath() != null) {
			header.append("; Path=").append(cookie.getPath());
		}
		if (cookie.getSecure()) {
			header.append("; Secure");
		}
		return header.toString();
	}
}
