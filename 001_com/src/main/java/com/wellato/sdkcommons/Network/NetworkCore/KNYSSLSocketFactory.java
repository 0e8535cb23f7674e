/*
 * Builds TLS sockets whose trust and client-certificate material come from static settings shared
 * by every instance. configure sets the trust mode from the "NetworkTrustConfig" property, and
 * loadClientCertificate or removeClientCertificate sets or clears the key managers. Each
 * createSocket overload builds a fresh SSLContext from the current key managers and the trust
 * managers, creates the socket through it, and then adjusts and logs the socket's protocols and
 * cipher suites. Trust managers are cached on first non-null load, so configure should run before
 * the first socket; a later mode change does not replace a cached set, except ALLOW_PINNED, which
 * is checked before the cache.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;
import com.solvavo.api.net.KonyAllowAllTrustManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class KNYSSLSocketFactory extends SSLSocketFactory {

	private static String                      TAG                 = "KNYSSLSocketFactory";
    private static KNYLoggerUtility loggerUtility       = KNYLoggerUtility.getSharedInstance();
	/**
	 * NONE makes loadTrustManagers return null, so SSLContext.init falls back to the platform's
	 * default trust managers.
	 */
	private static KNYNetworkTrustConfigEnum mNetworkTrustConfig = KNYNetworkTrustConfigEnum.NONE;
	/**
	 * Null means no client certificate is offered; written only by loadClientCertificate and
	 * removeClientCertificate, both under the class monitor.
	 */
	private static KeyManager[]                mKeyManagers        = null;
	private static TrustManager[]              mTrustManagers      = null;

	/**
	 * A new context is built on every call, so client-certificate changes apply to the next socket
	 * created; any failure is rethrown as an IOException carrying only the original message.
	 */
	private static SSLContext createSSLContext() throws IOException {

		SSLContext context;
		try {
			context = SSLContext.getInstance("TLS");
			context.init(mKeyManagers, getTrustManagers(), null);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		return context;
	}

	private static TrustManager[] getTrustManagers() {

		// Checked before the cache, so ALLOW_PINNED always yields null (default trust) even if
		// managers were cached under an earlier mode.
		if (mNetworkTrustConfig.equals(KNYNetworkTrustConfigEnum.ALLOW_PINNED)) {//if pinning, dont do anything.
			return null;
		}

		// A null result is not stored, so in NONE mode, or after a failed bundled load, loading
		// runs again on every context.
		if (mTrustManagers == null) {
			mTrustManagers = loadTrustManagers();
		}

		return mTrustManagers;
	}

	static void configure(Properties props) {
		String type = null;
		// When the property is absent the current mode is kept; the trust-manager cache is never
		// cleared here.
		if (null != (type = props.getProperty("NetworkTrustConfig"))) {
			type = type.trim();
			switch (KNYNetworkTrustConfigEnum.get(type)) {
				case NONE:
					mNetworkTrustConfig = KNYNetworkTrustConfigEnum.NONE;
					break;
				case ALLOW_BUNDLED:
					mNetworkTrustConfig = KNYNetworkTrustConfigEnum.ALLOW_BUNDLED;
					break;
				case ALL:
					mNetworkTrustConfig = KNYNetworkTrustConfigEnum.ALL;
					break;
				case ALLOW_PINNED:
					mNetworkTrustConfig = KNYNetworkTrustConfigEnum.ALLOW_PINNED;
			}
		}
	}

	/**
	 * Every instance is stateless and reads the same static configuration.
	 */
	static SSLSocketFactory getSocketFactory() {

		return new KNYSSLSocketFactory();
	}

	/**
	 * Only ALLOW_BUNDLED and ALL produce managers; every other mode, and a bundled load that
	 * throws, returns null and so falls back to default trust.
	 */
	private static TrustManager[] loadTrustManagers() {
		if (mNetworkTrustConfig.equals(KNYNetworkTrustConfigEnum.ALLOW_BUNDLED)) {

			try {
				// On API 11 and above the platform factory uses the bundled keystore as its only
				// set of anchors; older devices get CustomTrustManager over the same store.
				if (Build.VERSION.SDK_INT >= 11) { //Honeycomb and above.

					final TrustManagerFactory javaxTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					javaxTrustManagerFactory.init(getBundledCertsKeyStore());
					return javaxTrustManagerFactory.getTrustManagers();
				}
				return new TrustManager[]{new CustomTrustManager(getBundledCertsKeyStore())};

			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				loggerUtility.logError(TAG + " Exception : " + e.getMessage());
			}
		} else if (mNetworkTrustConfig.equals(KNYNetworkTrustConfigEnum.ALL)) {
			return new TrustManager[]{KonyAllowAllTrustManager.getInstance()};
		}

		return null;
	}


	/**
	 * Builds an empty in-memory keystore and adds every non-JSON asset under "certs" (or
	 * "tab/certs" on tablets) as a trusted certificate entry. On any failure it logs and returns
	 * the store as filled so far, or null if the store could not be created.
	 */
	private static KeyStore getBundledCertsKeyStore() {

		KeyStore keyStore = null;

		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);

			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			String prefix = "";
			if (KNYNetworkHelper.isTablet()) {
				prefix = "tab/";
			}

			Context context = KNYNetworkHelper.getApplicationContext();

			String[] fileList = context.getAssets().list(prefix + "certs");

			for (int i = 0; i < fileList.length; i++) {

				// The listed names are relative to the listed folder, so the folder is re-added
				// here and the tablet prefix is added on open, e.g. "tab/" + "certs/a.cer".
				String fileName = "certs/" + fileList[i];
				if (fileName.endsWith(".json"))
					continue;

				InputStream caInput = new BufferedInputStream(context.getAssets().open(prefix + fileName));

				Certificate ca;
				try {
					ca = cf.generateCertificate(caInput);
				} finally {
					caInput.close();
				}
				// Aliases use the index in the asset listing, so skipped files leave gaps: for
				// [a.json, b.cer] the certificate is stored as "ca1".
				keyStore.setCertificateEntry("ca" + i, ca);
			}

		} catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e) {
			loggerUtility.logError(TAG + " Exception : " + e.getMessage());
		}

		return keyStore;
	}

	/*Below Lollipop, enables all supported TLS protocol versions on the socket; enabled cipher suites are kept.
	On newer versions the enabled ones are left as they are. Both lists are logged.
	 */
	private static Socket enableSSLProtocolsAndCipherSuites(Socket socket) {
		if (socket instanceof SSLSocket) {

			String protocols[];
			String cipherSuites[];
			SSLSocket sslSocket = (SSLSocket) socket;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				protocols = filterTlsProtocols(sslSocket.getSupportedProtocols());
				cipherSuites = sslSocket.getEnabledCipherSuites();
				if (protocols != null) sslSocket.setEnabledProtocols(protocols);
			} else {
				protocols = sslSocket.getEnabledProtocols();
				cipherSuites = sslSocket.getEnabledCipherSuites();
			}

			//print protocol and CipherSuits.
			loggerUtility.logDebug(TAG + " Supported Protocols");
			for (String protocol : protocols) {
				loggerUtility.logDebug(TAG + " " + protocol);
			}

			loggerUtility.logDebug(TAG + " Supported CipherSuites");
			for (String cipherSuite : cipherSuites) {
				loggerUtility.logDebug(TAG + " " + cipherSuite);
			}
		}
		return socket;
	}

	/**
	 * Keeps, in order, only names starting with "TLS" (case-sensitive), e.g. ["SSLv3", "TLSv1",
	 * "TLSv1.2"] gives ["TLSv1", "TLSv1.2"]; null input gives null and an empty array gives an
	 * empty array.
	 */
	public static String[] filterTlsProtocols(String[] protocols) {
		if (protocols == null) return null;
		List<String> tls = new ArrayList<>();
		for (String protocol : protocols) {
			if (protocol.startsWith("TLS")) tls.add(protocol);
		}
		return tls.toArray(new String[0]);
	}

	/**
	 * Identifier: .removeClientCertificate()
	 * This method drops the loaded client certificate key managers.
	 */
	static void removeClientCertificate() {
		// Locks the same class monitor as the static synchronized loadClientCertificate, so the
		// two never interleave.
		synchronized (KNYSSLSocketFactory.class) {
			loggerUtility.logDebug(TAG + " kony.sdk.removeClientCertificate() called.");
			// Takes effect for the next socket only, since existing sockets keep the context they
			// were built with.
			mKeyManagers = null;
		}
	}

	/**
	 * Identifier: .loadClientCertificate()
	 * This method loads a base64 encoded PKCS12 client certificate ("cert") with its password ("pass")
	 * and uses it as key managers for new SSL contexts.
	 */
	static synchronized boolean loadClientCertificate(Object clientCertificate) {
		InputStream inputStream = null;
        boolean retVal = false;
		try {
			loggerUtility.logDebug(TAG + " kony.sdk.loadClientCertificate(): Start.");
			// A non-HashMap argument throws ClassCastException, caught below so the method returns
			// false; a null argument skips the body and also returns false.
			HashMap clientCert = (HashMap) clientCertificate;
			if (clientCert != null && clientCert.containsKey("cert") && clientCert.containsKey("pass")) {
				Object cert = clientCert.get("cert");
				Object pass = clientCert.get("pass");
				if (cert instanceof String) {
					// Malformed Base64 throws IllegalArgumentException, which the outer catch
					// turns into a logged false result.
					byte[] by = Base64.decode(String.valueOf(cert), Base64.DEFAULT);
					inputStream = new ByteArrayInputStream(by);
				} else {
					loggerUtility.logWarning(TAG + " kony.sdk.loadClientCertificate(): Invalid argument type sent for key /'cert/' in the input params.");
					// The early return still passes through finally, which closes the stream
					// already opened for the certificate bytes.
					return retVal;
				}
				String password;
				if (pass instanceof String) {
					password = String.valueOf(pass);
				} else {
					loggerUtility.logWarning(TAG + " kony.sdk.loadClientCertificate(): Invalid argument type sent for key /'pass/' in the input params.");
					return retVal;
				}
				KeyStore ks = KeyStore.getInstance("pkcs12");
				// A wrong password or corrupt PKCS12 data throws here, leaving the previous key
				// managers in place and returning false.
				ks.load(inputStream, password.toCharArray());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, null);
				// Key managers are replaced only after the keystore has loaded and the factory has
				// been initialised.
				mKeyManagers = kmf.getKeyManagers();
				loggerUtility.logDebug(TAG + " kony.sdk.loadClientCertificate(): Successfully loaded the certificate.");
				retVal = true;
			}
		} catch (Exception e) {
			loggerUtility.logWarning(TAG + " kony.sdk.loadClientCertificate(): " + e.getMessage());
		} finally {
			try {
				if(inputStream != null){
					inputStream.close();
				}
			} catch (Exception e) {
				loggerUtility.logError(TAG + Log.getStackTraceString(e));
			}
		}
		return retVal;
	}

	private SSLContext getSSLContext() throws IOException {

		return createSSLContext();
	}

	@Override
	public Socket createSocket() throws IOException {

		// Every overload follows the same pattern: a fresh context's socket factory makes the
		// socket, then the protocol and cipher adjustment runs on it.
		Socket sockSSL = getSSLContext().getSocketFactory().createSocket();
		return enableSSLProtocolsAndCipherSuites(sockSSL);
	}

	@Override
	public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {

		// Layers TLS over an already connected plain socket; with autoClose true, closing the TLS
		// socket also closes that plain socket.
		Socket sockSSL = getSSLContext().getSocketFactory().createSocket(plainSocket, host, port, autoClose);
		return enableSSLProtocolsAndCipherSuites(sockSSL);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {

		Socket sockSSL = getSSLContext().getSocketFactory().createSocket(host, port);
		return enableSSLProtocolsAndCipherSuites(sockSSL);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {

		Socket sockSSL = getSSLContext().getSocketFactory().createSocket(host, port, localHost, localPort);
		return enableSSLProtocolsAndCipherSuites(sockSSL);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {

		Socket sockSSL = getSSLContext().getSocketFactory().createSocket(host, port);
		return enableSSLProtocolsAndCipherSuites(sockSSL);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {

		Socket sockSSL = getSSLContext().getSocketFactory().createSocket(address, port, localAddress, localPort);
		return enableSSLProtocolsAndCipherSuites(sockSSL);
	}

    @Override
    public String[] getDefaultCipherSuites() {
		String[] defaultCipherSuites = new String[0]; // defensive, we should never return a 'null'
		try {
			defaultCipherSuites =  getSSLContext().getSocketFactory().getDefaultCipherSuites();
		} catch (IOException e) {
			loggerUtility.logError(TAG + Log.getStackTraceString(e));
		}
		loggerUtility.logDebug(TAG +" Default CipherSuites : ");
		for(String cipherSuite : defaultCipherSuites) {
			loggerUtility.logDebug(TAG  + cipherSuite);
		}
		return defaultCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
		String[] supportedCipherSuites = new String[0]; // defensive, we should never return a 'null'
		try {
			// As with the default suites, a context failure leaves the empty array in place.
			supportedCipherSuites = getSSLContext().getSocketFactory().getSupportedCipherSuites();
		} catch (IOException e) {
			loggerUtility.logError(TAG + Log.getStackTraceString(e));
		}
		loggerUtility.logDebug(TAG +" Default Supported CipherSuites : ");
		for(String cipherSuite : supportedCipherSuites) {
			loggerUtility.logDebug(TAG  + cipherSuite);
		}

		return supportedCipherSuites;
    }

	/**
	 * Trust manager used below API 11: it first defers to the platform checks over the bundled
	 * store, then falls back to reordering the chain and walking it link by link.
	 */
	static private class CustomTrustManager implements X509TrustManager {
		private final KeyStore trustStore;
		private final TrustManager[] originalTrustManagers;

		public CustomTrustManager(KeyStore trustStore) throws NoSuchAlgorithmException, KeyStoreException {
			this.trustStore = trustStore;

			// These delegate managers hold the standard chain validation against the bundled store
			// and are tried first.
			TrustManagerFactory trustMgrFact = TrustManagerFactory.getInstance("X509");
			trustMgrFact.init(trustStore);
			originalTrustManagers = trustMgrFact.getTrustManagers();
		}

		/**
		 * The method body is empty, so it never throws and client chains are accepted without
		 * checks.
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Every delegate must accept the chain; the first CertificateException triggers the
			// fallback below.
			try {
				for (TrustManager tm : originalTrustManagers) {
					((X509TrustManager) tm).checkServerTrusted(chain, authType);
				}
			} catch (CertificateException e) {
				try {
					X509Certificate[] fixedChain = reorderCertificateChain(chain);

					// Servers may send certificates out of order; if reordering changes the chain,
					// the whole check runs again on the reordered one.
					if (!Arrays.equals(chain,fixedChain)) {
						checkServerTrusted(fixedChain, authType);
					} else {
						// Walks from the leaf: each certificate must be in its validity period, is
						// accepted if stored, and otherwise must carry a verified signature from
						// the next one. For [leaf, intermediate] with only the intermediate
						// bundled, i = 0 verifies the leaf against the intermediate and i = 1
						// finds it stored and returns.
						for (int i = 0; i < chain.length; i++) {
                            //Accept once a verified link of the chain is present in the bundled trust store
							fixedChain[i].checkValidity();
							if (validateCert(fixedChain[i])) {
								return;
							}
							if (i + 1 < fixedChain.length) {
								X509Certificate issuer = fixedChain[i + 1];
								// A next certificate that is not a CA (basic constraints below 0)
								// and is not bundled ends the check with the original exception.
								if (issuer.getBasicConstraints() < 0 && !validateCert(issuer)) {
									throw e;
								}
								fixedChain[i].verify(issuer.getPublicKey());
							}
						}
						// Reached when no certificate in the chain is in the bundled store.
						throw e;
					}
				} catch (Exception ex) {
					loggerUtility.logError(TAG + Log.getStackTraceString(ex));
					throw e;
				}
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Returns an empty list, so no issuer hints are offered during the handshake.
			return new X509Certificate[0];
		}


		/*
	 * @exception KeyStoreException if trustStore is not initialized.
	 *
	 * Returns true if the given certificate is contained in trustStore.
	 */
		private boolean validateCert(X509Certificate pubClientCert)
				throws KeyStoreException {

			// Matches by certificate equality against every entry in the bundled store, not by
			// name.
			if (trustStore.getCertificateAlias(pubClientCert) != null) {

				return true;
			}
			return false;
		}

		/**
		 * Puts the root at the last index, then fills towards index 0 with each certificate issued
		 * by the one before it. For [root, leaf, intermediate] the result is [leaf, intermediate,
		 * root]; if the links run out early, the leading slots stay null.
		 */
		private X509Certificate[] reorderCertificateChain(X509Certificate[] chain) {
			X509Certificate[] ordered = new X509Certificate[chain.length];

			List<X509Certificate> certificates = Arrays.asList(chain);
			int position = chain.length - 1;

			X509Certificate current = findRootCert(certificates);
			ordered[position] = current;

			// Fill from the root towards the leaf, stopping once the array start is reached
			while (true) {
				current = findSignedCert(current, certificates);
				if (current == null || position <= 0) {
					return ordered;
				}
				ordered[--position] = current;
			}
		}

		/**
		 * Takes the first certificate whose issuer name matches no subject in the list, or whose
		 * first match is itself (self-signed); returns null if every one has another signer.
		 */
		private X509Certificate findRootCert(List<X509Certificate> certificates ) {
			X509Certificate rootCert = null;
			for (X509Certificate cert : certificates) {
				X509Certificate signer = findSigner(cert, certificates);
				if (signer == null || signer.equals(cert)) {
					rootCert = cert;
					break;
				}
			}

			return rootCert;
		}

		/**
		 * Matches by name only: the first other certificate whose issuer DN equals the signer's
		 * subject DN, with no signature check.
		 */
		private X509Certificate findSignedCert( X509Certificate signingCert, List<X509Certificate> certificates)
		{
			X509Certificate signed = null;

			for (X509Certificate cert : certificates) {
				Principal signingCertSubjectDN = signingCert.getSubjectDN();
				Principal certIssuerDN = cert.getIssuerDN();
				if (certIssuerDN.equals(signingCertSubjectDN) && !cert.equals(signingCert))
				{
					signed = cert;
					break;
				}
			}

			return signed;
		}


		/**
		 * Returns the first certificate whose subject DN equals the issuer DN of the given one,
		 * which may be that certificate itself when it is self-issued.
		 */
		private X509Certificate findSigner( X509Certificate signed, List<X509Certificate> certificates )
		{
			X509Certificate signer = null;

			for( X509Certificate cert : certificates ) {
				Principal certSubjectDN = cert.getSubjectDN();
				Principal issuerDN = signed.getIssuerDN();
				if( certSubjectDN.equals( issuerDN )) {
					signer = cert;
					break;
				}
			}

			return signer;
		}
	}
}
