package com.wellato.sdkcommons.Network.NetworkCore;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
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
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

class KNYPublicKeyPinningManager {
    private static String TAG = "KNYPublicKeyPinningManager";

    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
    private X509TrustManagerExtensions trustManagerExtensions = null;

    private static boolean isPinningEnabled = false;

    private static HashMap<String, Set<String>> exactDomainsMap = new HashMap<String, Set<String>>();
    private static HashMap<String, Set<String>> wildcardDomainsMap = new HashMap<String, Set<String>>();
    private static HashMap<String, Set<String>> cachedDomainsMap = new HashMap<String, Set<String>>();

    KNYPublicKeyPinningManager() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initializeTrustManagerExtensions();
        }
    }

    private static void loadPinsFromAssets() {
        String fileName = "certs/public_keys.json";

        if(KNYNetworkHelper.isTablet()) {
            fileName = "tab/" + fileName;
        }

        try {
            InputStream inputStream = KNYNetworkHelper.getApplicationContext().getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            int dataSize = inputStream.read(buffer);
            inputStream.close();

            if (dataSize != -1) {
                clearAllDomainMaps();
                JSONObject json = new JSONObject(new String(buffer, "UTF-8"));
                Iterator<?> keys = json.keys();
                Set<String> publicKeyHashes;
                JSONArray keysArray;
                while (keys.hasNext()) {
                    String domain = (String) keys.next();
                    // skip entries whose host name is not valid
                    if (KNYNetworkHelper.isHostNameValidWithRegexPrefix(domain)) {
                        keysArray = json.getJSONArray(domain);
                        publicKeyHashes = new HashSet<String>();
                        for (int index = 0, size = keysArray.length(); index < size; ++index) {
                            publicKeyHashes.add(keysArray.getString(index));
                        }
                        // wildcard entries are stored without the "*." prefix
                        if (domain.startsWith("*.")) {
                            wildcardDomainsMap.put(domain.substring(domain.indexOf(".") + 1).toLowerCase(), publicKeyHashes);
                        } else {
                            exactDomainsMap.put(domain.toLowerCase(), publicKeyHashes);
                        }
                    }
                }
            } else {
                loggerUtility.logError(TAG + "Error while reading " + fileName + ". File is empty");
            }
        } catch (Exception exception) {
            loggerUtility.logError(TAG + "Error while reading " + fileName + exception.getMessage());
        }
    }

    private static void clearAllDomainMaps() {
        exactDomainsMap.clear();
        wildcardDomainsMap.clear();
        cachedDomainsMap.clear();
    }

    static void configure(Properties kdf){
        // check whether public key pinning is enabled
        String trustConfigProperty = kdf.getProperty("NetworkTrustConfig");

        if (trustConfigProperty != null) {
            KNYNetworkTrustConfigEnum tncEnum = KNYNetworkTrustConfigEnum.get(trustConfigProperty.trim());
            if (tncEnum == KNYNetworkTrustConfigEnum.ALLOW_PINNED) {
                isPinningEnabled = true;
                loadPinsFromAssets();   // reading public keys from public_keys.json file
            }
        }
    }

    static boolean isPinningEnabled(){
        return isPinningEnabled;
    }

    private void validatePinning(List<X509Certificate> x509CertificateList, String serverHost) throws SSLException {
        boolean isServerTrusted = false;
        Set<String> pinnedKeys;
        Set<String> wildCardMapKeySet;

        serverHost = serverHost.toLowerCase(Locale.ENGLISH);
        // fetch actual keys from the certificates
        ArrayList<String> actualKeys = getPinsFromCertificateChain(x509CertificateList);

        pinnedKeys = exactDomainsMap.get(serverHost);

        if (pinnedKeys != null) {
            // Try to validate it with the pinnedKeys present in the exactDomainsMap
            isServerTrusted = matchPins(actualKeys, pinnedKeys);
        }

        String [] hostParts = (serverHost).split("\\.");
        int hostLength = hostParts.length;

        if (!isServerTrusted && hostLength >= 2) {
            // try to validate with cached pins in the cachedDomainsMap
            synchronized (cachedDomainsMap) {
                pinnedKeys = cachedDomainsMap.get(serverHost);

                if (pinnedKeys == null) {
                    pinnedKeys = new HashSet<String>();
                    // check the wildCardDomains
                    wildCardMapKeySet = wildcardDomainsMap.keySet();

                    String domain = serverHost;
                    if (hostLength != 2) {
                        // compute the domain to get the wildcard entry
                        domain = domain.substring(domain.indexOf(".") + 1);
                    }

                    // adding the pinnedKeys of the matching wildcard domain to the cache hashset
                    for (String wildCardKey : wildCardMapKeySet) {
                        if (domain.equals(wildCardKey)) {
                            pinnedKeys.addAll(wildcardDomainsMap.get(wildCardKey));
                            break;
                        }
                    }

                    // caching it
                    cachedDomainsMap.put(serverHost, pinnedKeys);
                    isServerTrusted = matchPins(actualKeys, pinnedKeys);
                } else {
                    // trying to validate it with the cached pins
                    isServerTrusted = matchPins(actualKeys, pinnedKeys);
                }
            }
        }

        // throw an exception if the pins are not matched
        if (!isServerTrusted) {
            throw new SSLPeerUnverifiedException("Pin verification failed\n");
        }
    }

    /**
     * Method to tests whether there exists any pins that match the given cached keys
     * @param actualKeys list containing the actual/fetched keys from server
     * @param cachedPins containing the pinned keys
     * @return true or false depending on whether the keys have matched
     */
    private boolean matchPins(ArrayList<String> actualKeys, Set<String> cachedPins) {
        boolean isServerTrusted = false;
        for (String cachedKey : actualKeys) {
            // the server is trusted if at least one actual key is pinned
            if (cachedPins.contains(cachedKey)) {
                isServerTrusted = true;
            }
        }
        return isServerTrusted;
    }

    /**
     * Obtains the SHA-256 hashes of all public keys in the certificate chain
     * @return the keys fetched from the certificate chain.
     */
    private ArrayList<String> getPinsFromCertificateChain(List<X509Certificate> x509CertificateList){
        ArrayList<String> actualKeys = new ArrayList<String>();

        try {
            String encodedKey = null;
            MessageDigest messageDigest =  MessageDigest.getInstance("SHA-256");

            for (X509Certificate certificate : x509CertificateList) {
                encodedKey = Base64.encodeToString(messageDigest.digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP);
                actualKeys.add(encodedKey);
            }

        } catch (NoSuchAlgorithmException e) {
            loggerUtility.logDebug(TAG + " " + Log.getStackTraceString(e));
        }

        return actualKeys;
    }

    private List<X509Certificate> getTrustedChain(X509Certificate[] x509Certificates, String domainName)throws CertificateException {
        return trustManagerExtensions.checkServerTrusted(x509Certificates, "RSA", domainName);
    }

    /**
     * Method that initializes the TrustManagerExtensions object by obtaining the system trust managers.
     */
    private void initializeTrustManagerExtensions() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // passing KeyStore param as null uses the system keystore.
            trustManagerFactory.init((KeyStore)null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager x509TrustManager = null;
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            trustManagerExtensions = new X509TrustManagerExtensions(x509TrustManager);
        } catch (Exception exception) {
            loggerUtility.logError(TAG + "Error while configuring KonyPublicKeyPinningManager. " + exception.getMessage());
        }
    }

    void handlePinning(HttpsURLConnection httpsURLConnection) throws SSLException, CertificateException {

        String serverHost = httpsURLConnection.getURL().getHost();

        Certificate[] x509CertificateArray = httpsURLConnection.getServerCertificates();
        X509Certificate [] x509Certificates = Arrays.copyOf(x509CertificateArray, x509CertificateArray.length, X509Certificate[].class);
        List<X509Certificate> x509CertificateList = Arrays.asList(x509Certificates);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // use the chain as verified by the system trust managers
            x509CertificateList = getTrustedChain(x509Certificates, serverHost);
        }

        validatePinning(x509CertificateList, serverHost);
    }
}
