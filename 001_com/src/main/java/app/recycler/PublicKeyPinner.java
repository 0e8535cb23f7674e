package app.recycler;

import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Internal class and not expected to be used directly by consumers.
 */
public final class PublicKeyPinner {

	private static String TAG = "KonyPublicKeyPinningManager";
	private static boolean pinningEnabled;
	private static HashMap<String, Set<String>> exactPins = new HashMap<>();
	private static HashMap<String, Set<String>> wildcardPins = new HashMap<>();
	private static HashMap<String, Set<String>> resolvedPinCache = new HashMap<>();
	private X509TrustManagerExtensions trustExtensions=null;

	PublicKeyPinner() {

		// Below API 17 the trust extensions are not set up, and verifyPins hashes the chain
		// exactly as the server sent it.
		if (KonyMain.mSDKVersion >= 17) {
			initTrustExtensions();
		}

	}

	/**
	 * Check if pinSet contains one or more public key hashes. pinSet is set of public key pins for the particular
	 * host name, it takes set as argument because we have list of public keys fetched from server chain.
	 *
	 * @param shaPublicKeyHashes List of Pin hashes (Fetched from server certificate chain)
	 * @param pinSet             (Pinned Set)
	 * @return boolean
	 */
	private static boolean containsAnyPin(ArrayList<String> shaPublicKeyHashes, Set<String> pinSet) {
		// The result is true as soon as any chain hash is in the pinned set.
		boolean found = false;
		for (String hash : shaPublicKeyHashes) {
			if (pinSet.contains(hash)) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * It will calculate sha-256 hash of the public key of each certificate in the chain
	 *
	 * @param checkedChain certificate chain
	 * @return Base64 encoded public key hashes
	 */
	private static ArrayList<String> computePinHashes(List<X509Certificate> checkedChain) {

		ArrayList<String> shaPublicKeyHashes = new ArrayList<>();

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");

			for (X509Certificate cert : checkedChain) {

				byte[] publicKey = cert.getPublicKey().getEncoded();
				// digest() also resets the digest, so each certificate is hashed on its own and
				// not chained onto the previous one.
				digest.update(publicKey, 0, publicKey.length);

				// The pin is a Base64 SHA-256 of the encoded public key: 32 bytes give 44
				// characters. NO_WRAP keeps out a trailing newline, so it compares equal to the
				// strings from public_keys.json.
				String pin = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
				shaPublicKeyHashes.add(pin);
			}

		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getLogger().log(0, TAG, Log.getStackTraceString(e));
		}

		return shaPublicKeyHashes;
	}

	private static void loadPinsFromAssets() {
		String filePath = "certs/public_keys.json";

		if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
			filePath = "tab/" + filePath;
		}

		try {
			InputStream is = KonyMain.getAppContext().getAssets().open(filePath);
			int size = is.available();
			byte[] buffer = new byte[size];
			int read = is.read(buffer);
			is.close();

			if (read != -1) {

				// Clear the old pins
				exactPins.clear();
				wildcardPins.clear();
				resolvedPinCache.clear();

				String httpsCertsString = new String(buffer, "UTF-8");
				JSONObject publicKeyProperties = new JSONObject(httpsCertsString);
				Iterator<String> domains = publicKeyProperties.keys();

				while (domains.hasNext()) {
					String domain = domains.next();
					// Keys that are not valid host names are dropped without a log entry.
					if (HttpIntegrityValidator.isValidHostName(domain)) {
						Set<String> pins = new HashSet<>();
						Object obj = publicKeyProperties.get(domain);
						if (obj instanceof JSONArray) {
							JSONArray pinsArray = publicKeyProperties.getJSONArray(domain);
							int noOfPins = pinsArray.length();
							for (int i = 0; i < noOfPins; i++) {
								Object pinObj;
								try {
									pinObj = pinsArray.get(i);
								} catch (Exception e) {
									// Array entries that cannot be read are skipped, and the other
									// entries still load.
									continue;
								}
								if (pinObj instanceof String) {
									pins.add(pinObj.toString());
								} else if (pinObj != null) {
									KonyApplication.getLogger().log(0, TAG,
											"Provided Pin value = " + pinObj.toString() + " should be of type string for domain :: " + domain);
								}
							}
						} else if (obj instanceof String) {
							pins.add(obj.toString());
						} else {
							if (obj != null) {
								KonyApplication.getLogger().log(0, TAG,
										"Provided Pin/Pins set = " + obj.toString() + " should be of type array or string for domain :: " + domain);
							}
							// A value that is neither an array nor a string leaves the domain
							// without any pins entry.
							continue;
						}
						//Wildcard pins will be added to a separate map and rest will be in normal map
						if (domain.startsWith("*.")) {
							/*
							 * The wildcard map is keyed by the domain without the leading "*.",
							 * e.g. "*.abc.com" is stored as "abc.com".
							 * */
							String wildCardDomain = domain.substring(domain.indexOf(".") + 1);
							// Keys are lowercased with ENGLISH, as the hostname is in verifyPins,
							// so matching does not depend on the device locale.
							wildcardPins.put(wildCardDomain.toLowerCase(Locale.ENGLISH), pins);
						} else {
							exactPins.put(domain.toLowerCase(Locale.ENGLISH), pins);
						}
					}
				}

			} else {
				KonyApplication.getLogger().log(2, TAG, "Error while reading " + filePath + ". File is empty");
			}

		} catch (Exception e) {
			KonyApplication.getLogger().log(2, TAG, "Error while reading " + filePath + " , " + e.getMessage());
		}
	}

	private void initTrustExtensions() {

		try {
			//Get the default trust manager
			TrustManagerFactory defaultTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			defaultTrustManagerFactory.init((KeyStore) null);
			X509TrustManager x509TrustManager = null;
			for (TrustManager trustManager : defaultTrustManagerFactory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					x509TrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
			trustExtensions = new X509TrustManagerExtensions(x509TrustManager);

		} catch (Exception e) {
			KonyApplication.getLogger().log(2, TAG, "Error while configuring KonyPublicKeyPinningManager. " + e.getMessage());
		}
	}

	/**
	 * Reads NetworkTrustConfig from application.properties and, when it is "Allow Pinned", enables pinning and
	 * loads the SSL pins from certs/public_keys.json
	 *
	 * @throws IOException
	 */
	public static void initPinning() throws IOException {

		InputStream inputStream = null;
		final Properties properties = new Properties();
		try {
			if (KonyMain.getAppType() == 3) {
				inputStream = com.solvavo.android.LoadedBundle.openProperties();
			}

			if (inputStream == null) {
				if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
					inputStream = KonyMain.getAppContext().getAssets().open("tab/application.properties");
				} else {
					inputStream = KonyMain.getAppContext().getAssets().open("application.properties");
				}

			}

			properties.load(inputStream);
			String trustSelfSigned = properties.getProperty("NetworkTrustConfig");

			// Only an exact match after trimming enables pinning. Any other value leaves pins
			// unloaded, and this method never sets the flag back to false.
			if (trustSelfSigned != null && trustSelfSigned.trim().equals("Allow Pinned")) {
				pinningEnabled = true;
				loadPinsFromAssets();
			}

		} finally {
			// The stream is closed even when loading throws, and the IOException still propagates
			// to the caller.
			ValueConverter.closeQuietly(inputStream);
		}
	}

	/**
	 * Validates the specified {@link HttpsURLConnection} against the configured public key pins.
	 *
	 * @param connection to validate
	 * @throws Exception
	 */
	final void verifyPins(HttpsURLConnection connection) throws Exception {

		if (pinningEnabled) {

			Set<String> pinnedHashes = null;
			// This will find the hosts behind the httpsConnection
			String hostName = connection.getURL().getHost();
			Certificate[] serverCertificates = connection.getServerCertificates();
			X509Certificate[] x509ServerCertificates = Arrays.copyOf(serverCertificates, serverCertificates.length, X509Certificate[].class);
			List<X509Certificate> serverChain = Arrays.asList(x509ServerCertificates);
			List<X509Certificate> serverVerifiedChain;

			if (KonyMain.mSDKVersion >= 17) {
				//this line verifies the server certificates. i.e it will check dates, signature algorithm and other security checks
				serverVerifiedChain = trustExtensions.checkServerTrusted(x509ServerCertificates, "RSA", hostName);
			} else {
				serverVerifiedChain = serverChain;
			}

			String hostname = hostName.toLowerCase(Locale.ENGLISH);

			// Got the list of server cert hashes
			ArrayList<String> shaPublicKeyHashes = computePinHashes(serverVerifiedChain);
			// For example, "api.abc.com" gives 3. A single-label host gives 1 and skips the
			// wildcard lookup.
			int noOfSubDomains = hostname.split("\\.").length;

			pinnedHashes = exactPins.get(hostname);

			/*
			 * We will check first in exact domain first and then with wildcard pins.
			 * As exact pins are more priority over the wildcard pins. containsAnyPin() will return true if any public key
			 * pin value matches the list of server cert public key hash.
			 */
			boolean isPinVerified = pinnedHashes != null && containsAnyPin(shaPublicKeyHashes, pinnedHashes);

			//if the exact pins return false, then check with wildcard pins. We will not check with wildcard pins
			//if hostname is only 1 labeled. i.e https://abc/
			if (!isPinVerified && noOfSubDomains >= 2) {

				// The cache is shared by all instances, so the lookup and the insert happen under
				// one lock.
				synchronized (resolvedPinCache) {
					pinnedHashes = resolvedPinCache.get(hostname);
					if (pinnedHashes == null) {
						pinnedHashes = new HashSet<>();
						Set<String> pinDomains = wildcardPins.keySet();
						/*	Wildcard pins are keyed without the leading "*.", so the host is matched without its
						 * first label, or as it is when it has only two labels.
						 * */
						String wildcardDomainName = (noOfSubDomains == 2) ? hostname : hostname.substring(hostname.indexOf(".") + 1);
						for (String domain : pinDomains) {
							if (wildcardDomainName.equals(domain)) {
								pinnedHashes.addAll(wildcardPins.get(domain));
								break;
							}
						}
						// An empty result is not cached, so a host with no wildcard pins is
						// rescanned on every call and stays unverified.
						if (pinnedHashes.size() != 0) {
							resolvedPinCache.put(hostname, pinnedHashes);
							isPinVerified = containsAnyPin(shaPublicKeyHashes, pinnedHashes);
						}
					} else {
						isPinVerified = containsAnyPin(shaPublicKeyHashes, pinnedHashes);
					}
				}
			}

			if (!isPinVerified) {
				// This also fails when no pins exist for the host, so with pinning enabled every
				// host must have an exact or wildcard entry.
				throw new SSLPeerUnverifiedException("Pin verification failed\n");
			}

		}

	}

	/**
	 * This function returns whether public key pinning is enabled.
	 *
	 * @return true if pinning is enabled
	 */
	static boolean isPinningEnabled() {
		return pinningEnabled;
	}

}
