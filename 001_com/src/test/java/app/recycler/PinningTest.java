/*
 * Checks public key pinning against a fake HTTPS connection that presents a certificate loaded
 * from a test resource. The test stores that certificate in a PKCS12 trust store and points the
 * JVM trust store properties at it. It then verifies the connection with no pinning configured,
 * writes a bundle properties file that sets the network trust mode, and expects verification to
 * fail. The @After hook clears both properties, so later tests go back to the platform's trust.
 */
package app.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

@RunWith(RobolectricTestRunner.class)
public class PinningTest {

	/** A connection to a server that presented the certificate. */
	static final class Presented extends HttpsURLConnection {
		/**
		 * Returned alone as the whole server chain, so the pinner sees exactly this certificate.
		 */
		private final Certificate certificate;

		Presented(URL url, Certificate certificate) {
			super(url);
			this.certificate = certificate;
		}

		@Override
		public Certificate[] getServerCertificates() {
			return new Certificate[]{certificate};
		}

		@Override
		public String getCipherSuite() {
			return "TLS_AES_128_GCM_SHA256";
		}

		@Override
		public Certificate[] getLocalCertificates() {
			return null;
		}

		/**
		 * connect and disconnect do nothing, so no socket is opened and no server has to listen on
		 * the URL's port.
		 */
		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@Override
		public void connect() {
		}
	}

	@After
	public void trustThePlatformAgain() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	@Test
	public void pinnedModeRefusesAKeyThatIsNotPinned() throws Exception {
		KonyMain main = ServiceCallTest.launch();
		// the loopback server's certificate is one the device trusts
		Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(getClass().getResourceAsStream("loopback.crt"));
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		// Loading with null input creates an empty store, which then holds this single entry.
		trusted.load(null, null);
		trusted.setCertificateEntry("loopback", certificate);
		File store = new File(main.getCacheDir(), "trusted.p12");
		try (FileOutputStream out = new FileOutputStream(store)) {
			trusted.store(out, "secret".toCharArray());
		}
		// The trust store properties name the file just written and its store password.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		Presented connection = new Presented(new URL("https://127.0.0.1:9443/service/echo"), certificate);

		new PublicKeyPinner().verifyPins(connection); // no pinning configured: any trusted key

		File bundle = new File(main.getFilesDir(), "bundle/application.properties");
		assertTrue(bundle.getParentFile().mkdirs());
		// The trust mode is read from application.properties in the bundle directory; mkdirs must
		// return true, so that directory must not already exist.
		Files.write(bundle.toPath(), "NetworkTrustConfig=Allow Pinned\n".getBytes("UTF-8"));
		assertEquals(3, KonyMain.getAppType());
		// initPinning runs after the file is written, so it reads the new mode that
		// isPinningEnabled then reports.
		PublicKeyPinner.initPinning();
		assertTrue(PublicKeyPinner.isPinningEnabled());
		try {
			new PublicKeyPinner().verifyPins(connection);
			fail();
		} catch (SSLPeerUnverifiedException e) {
			// The expected message ends with a newline, and assertEquals compares it exactly.
			assertEquals("Pin verification failed\n", e.getMessage());
		}
	}
}
