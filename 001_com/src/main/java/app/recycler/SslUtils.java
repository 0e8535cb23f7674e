package app.recycler;

import com.solvavo.android.KonyApplication;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS set-up of service calls over HttpsURLConnection: the trust mode, bundled certificates and client
 * certificate of {@link KonySSLSocketFactory}, read once from application.properties.
 */
final class SslUtils {

	private static SSLSocketFactory socketFactory;
	private static boolean configLoaded;

	private SslUtils() {
	}

	/** Hostname checks follow KonySSLSocketFactory: none when all servers are trusted or the check is off. */
	static void configure(HttpsURLConnection connection) {
		loadConfig();
		if (!KonySSLSocketFactory.checksHostname()) {
			connection.setHostnameVerifier((host, session) -> true);
		}
	}

	static synchronized SSLSocketFactory getSocketFactory() {
		loadConfig();
		if (socketFactory == null) {
			try {
				socketFactory = KonySSLSocketFactory.createSslContext().getSocketFactory();
			} catch (IOException e) {
				KonyApplication.getLogger().log(2, "SslUtils", "TLS set-up failed, the platform's applies: " + e.getMessage());
				return HttpsURLConnection.getDefaultSSLSocketFactory();
			}
		}
		return socketFactory;
	}

	/** Drops the factory built from the earlier settings (hostname check, client certificate). */
	static synchronized void reset() {
		socketFactory = null;
	}

	private static synchronized void loadConfig() {
		if (!configLoaded) {
			configLoaded = true;
			try {
				KonySSLSocketFactory.loadTrustConfig();
			} catch (IOException e) {
				KonyApplication.getLogger().log(0, "SslUtils", "No application.properties: platform trust");
			}
			try {
				PublicKeyPinner.initPinning();
			} catch (IOException e) {
				KonyApplication.getLogger().log(0, "SslUtils", "No application.properties: no pinning");
			}
		}
	}
}
