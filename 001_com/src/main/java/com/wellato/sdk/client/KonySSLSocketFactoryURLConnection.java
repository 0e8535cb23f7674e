/*
 * Builds TLS sockets for HttpURLConnection from static state that every instance of the factory
 * shares. configure() reads the AllowSelfSignedCerts property from a bundled
 * application.properties asset (the tab/ copy on large screens) into a static trust mode, and
 * loadClientCertificate() and removeClientCertificate() set or clear static client key managers.
 * Each socket-creating call builds a fresh TLS SSLContext from the current key managers and from
 * the trust managers chosen by that mode, so changes take effect on the next socket without a new
 * factory. New sockets then pass through a step that narrows protocols below API 21 and logs what
 * is enabled. Until configure() finds a matching property, the mode stays NONE.
 */
package com.wellato.sdk.client;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.solvavo.api.net.KonyAllowAllTrustManager;
import com.wellato.sdkcommons.Network.NetworkCore.KNYSSLSocketFactory;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;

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
import java.util.Arrays;
import java.util.Hashtable;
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

/**
 * This class is a wrapper around SSLSocketFactory. It uses this wrapper when there is a server to which we need trust.
 * This type is used when we use {@link java.net.HttpURLConnection} class.
 */

public class KonySSLSocketFactoryURLConnection extends SSLSocketFactory
{
    private static String TAG = "KonySSLSocketFactoryURLConnection";

    /**
     * Trust mode read by loadTrustManagers on every context build; configure() changes it only
     * when the property is present and maps to one of the three handled constants, otherwise the
     * previous value is kept.
     */
    private static KNYNetworkTrustConfigEnum mNetworkTrustConfig = KNYNetworkTrustConfigEnum.NONE;

	/**
	 * Key managers from the last successful loadClientCertificate call; null means the context is
	 * built without client key material. Both loadClientCertificate and removeClientCertificate
	 * write it while holding the class lock.
	 */
	private static KeyManager[] keyManagers = null;

    /**
     * Builds a new TLS context on each call from the current keyManagers and from the trust
     * managers that loadTrustManagers selects, so every socket and cipher suite query reflects the
     * static state at that moment.
     */
    private static SSLContext createSSLContext() throws IOException
    {
        // KeyManager is needed only while sending client certificate. it is used in
        // the method loadClientCertificate
    	// keyManagers[] currently can only have single KeyManager object.

        SSLContext context = null;
        try
        {
            // In SSLContext.init a null key manager or trust manager array makes the context fall
            // back to the platform defaults for that side, and a null SecureRandom lets it choose
            // its own.
            context = SSLContext.getInstance("TLS");
            context.init(keyManagers, loadTrustManagers(), null);
        }
        catch (Exception e)
        {
            // Any failure is rewrapped as an IOException carrying only the message, so callers of
            // createSocket see an I/O error; the original exception is not attached as the cause.
            throw new IOException(e.getMessage());
        }
        return context;

    }

    private static boolean isTablet(Context context)
    {
        // Screen size constants rise from small through normal and large to xlarge, so both large
        // and xlarge layouts count as tablets and use the tab/ asset tree.
        int screenSizeMask = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isLargeScreen = screenSizeMask >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isLargeScreen;
    }

    /**
     * This method reads the configuration details from application.properties file to understand whether to use known
     * certificates or not
     */
    public static void configure() throws IOException
    {
        InputStream propertyStream = null;
        Properties properties = new Properties();

        try
        {
            // Relies on KonyClient already holding an application context; both the asset lookup
            // and the tablet check go through it.
            Context context = KonyClient.getContext();
            if (isTablet(context))
            {
                propertyStream = context.getAssets().open("tab/application.properties");
            }
            else
            {
                propertyStream = context.getAssets().open("application.properties");
            }
            // A missing asset or an unreadable file throws IOException out of configure(); the
            // finally block still closes whatever stream was opened.
            properties.load(propertyStream);
            String stAllowSelfSignedCerts = properties.getProperty("AllowSelfSignedCerts");

            if (stAllowSelfSignedCerts != null)
            {
                // Trimmed so that stray whitespace around the value in the properties file does
                // not change the enum lookup.
                stAllowSelfSignedCerts = stAllowSelfSignedCerts.trim();
                KNYNetworkTrustConfigEnum config = KNYNetworkTrustConfigEnum.get(stAllowSelfSignedCerts);
                // Each case assigns the same constant it matched, so for these three values the
                // effect is simply mNetworkTrustConfig = config.
                switch (config) {
                case NONE:
                    mNetworkTrustConfig = KNYNetworkTrustConfigEnum.NONE;
                    break;
                case ALLOW_BUNDLED:
                    mNetworkTrustConfig = KNYNetworkTrustConfigEnum.ALLOW_BUNDLED;
                    break;
                case ALL:
                    mNetworkTrustConfig = KNYNetworkTrustConfigEnum.ALL;
                    break;
                }
            }

        }
        finally
        {
            // Failures while closing are swallowed and logged only at debug level, so they never
            // change the outcome of configure().
            if (propertyStream != null)
                try
                {
                    propertyStream.close();
                }
                catch (IOException e)
                {
                	//In release mode this log will not be logged
                	if (KonyLogger.isLoggable("KonySdk", Log.DEBUG)) {
                		KonyLogger.e(TAG, "[configure] Failed to the close the input/output files.");
                    }
                }
        }

    }

    public static SSLSocketFactory getSocketFactory()
    {
        // Each call returns a new wrapper, but all of them read the same static state and
        // therefore behave the same way.
        return new KonySSLSocketFactoryURLConnection();
    }

    private static TrustManager[] loadTrustManagers()
    {
        // ALLOW_BUNDLED builds trust anchors from the certificates shipped under the certs asset
        // folder. On API 11 and later the platform factory uses them directly; on older levels
        // CustomTrustManager wraps them and adds chain reordering.
        if (mNetworkTrustConfig.equals(KNYNetworkTrustConfigEnum.ALLOW_BUNDLED))
        {
            try
            {
                if (Build.VERSION.SDK_INT >= 11)
                {
                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
                    tmFactory.init(getBundledCertsKeyStore());
                    return tmFactory.getTrustManagers();
                }
                else
                {
                    return new TrustManager[] { new CustomTrustManager(getBundledCertsKeyStore()) };
                }
            }
            catch (NoSuchAlgorithmException e)
            {
                // Failures are logged and execution falls through to the null return, so the
                // context ends up using the platform default trust.
                KonyLogger.e(TAG, "[loadTrustManagers] Exception : " + e.getMessage());
            }
            catch (KeyStoreException e)
            {
                KonyLogger.e(TAG, "[loadTrustManagers] Exception : " + e.getMessage());
            }
        }
        else if (mNetworkTrustConfig.equals(KNYNetworkTrustConfigEnum.ALL))
        {
            return new TrustManager[] { KonyAllowAllTrustManager.getInstance() };
        }
        // Reached for NONE and for a failed ALLOW_BUNDLED setup; null trust managers make
        // SSLContext.init use the platform default trust managers.
        return null;
    }

    public static KeyStore getBundledCertsKeyStore()
    {
        KeyStore trusted = null;
        try
        {
            String keyStoreType = KeyStore.getDefaultType();
            trusted = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty keystore; without this step
            // setCertificateEntry throws KeyStoreException because the store is uninitialised.
            trusted.load(null, null);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String stPrefix = "";
            if (isTablet(KonyClient.getContext()))
            {
                stPrefix = "tab/";
            }

            Context context = KonyClient.getContext();
            // list returns bare file names inside the folder, so each path is rebuilt with the
            // prefix. Example: on a tablet, the entry "server.cer" is opened as
            // "tab/certs/server.cer".
            String stCertFiles[] = context.getAssets().list(stPrefix + "certs");
            
            for (int i=0; i< stCertFiles.length; i++){
                
                // The alias uses the index in the listing, so skipping .json entries leaves gaps
                // in the numbering, such as ca0 and ca2 when entry 1 is a .json file.
                String cAFile = "certs/" + stCertFiles[i];
                // Files ending in .json are skipped; every other file must parse as X.509, and a
                // parse failure ends the loop with only the earlier certificates added.
                if (!cAFile.endsWith(".json")){
                    InputStream caInput = new BufferedInputStream(context.getAssets().open(stPrefix + cAFile));
                    Certificate ca = null;
                    try
                    {
                        ca = cf.generateCertificate(caInput);
                    }
                    finally
                    {

                        caInput.close();
                    }

                    // Add the CA to the trusted KeyStore

                    trusted.setCertificateEntry("ca"+i, ca);
                }
                
            }
        }
        catch (CertificateException e)
        {
            KonyLogger.e(TAG, "[getBundledCertsKeyStore] Exception : " + e.getMessage());
        }
        catch (IOException e)
        {
            KonyLogger.e(TAG, "[getBundledCertsKeyStore] Exception : " + e.getMessage());
        }
        catch (NoSuchAlgorithmException e)
        {
            KonyLogger.e(TAG, "[getBundledCertsKeyStore] Exception : " + e.getMessage());
        }
        catch (KeyStoreException e)
        {
            KonyLogger.e(TAG, "[getBundledCertsKeyStore] Exception : " + e.getMessage());
        }
        // After a failure, returns the store filled as far as the loop got, or null if getInstance
        // itself failed; a null store passed to TrustManagerFactory.init selects the platform
        // default store.
        return trusted;
    }

    private static Socket enableSSLProtocolsAndCipherSuites(Socket socket)
    {
        String[] stEnabledProtocols = null;
        String[] stEnabledCipherSuites = null;

        // Sockets that are not SSLSocket instances are returned unchanged and nothing is logged
        // for them.
        if (socket instanceof SSLSocket)
        {
            SSLSocket sslSocket = ((SSLSocket) socket);
            // Below API 21 the protocols are set to the filtered list that
            // KNYSSLSocketFactory.filterTlsProtocols builds from the supported ones, and the
            // cipher suites are set again to their current values. From API 21 on, the socket
            // keeps its platform settings, and these values are only read so they can be logged.
            if (Build.VERSION.SDK_INT < 21)
            {
                stEnabledProtocols = KNYSSLSocketFactory.filterTlsProtocols(sslSocket.getSupportedProtocols());
                stEnabledCipherSuites = sslSocket.getEnabledCipherSuites();
                if (stEnabledProtocols != null)
                    sslSocket.setEnabledProtocols(stEnabledProtocols);
                if (stEnabledCipherSuites != null)
                    sslSocket.setEnabledCipherSuites(stEnabledCipherSuites);
            }
            else
            {
                stEnabledProtocols = sslSocket.getEnabledProtocols();
                stEnabledCipherSuites = sslSocket.getEnabledCipherSuites();
            }

            KonyLogger.d(TAG, "[enableSSLProtocolsAndCipherSuites] Supported Protocols : ");
            for (String stProtocol : stEnabledProtocols)
            {
                KonyLogger.d(TAG, "" + stProtocol);
            }
            KonyLogger.d(TAG, "[enableSSLProtocolsAndCipherSuites] Supported CipherSuites : ");
            for (String stCipherSuite : stEnabledCipherSuites)
            {
                KonyLogger.d(TAG, "" + stCipherSuite);
            }
        }
        return socket;
    }

    /**
     * Clearing affects only contexts built afterwards; sockets created earlier keep the key
     * managers their context was built with.
     */
    static void removeClientCertificate() {
		synchronized (KonySSLSocketFactoryURLConnection.class) {
      KonyLogger.d(TAG, "CMS: kony.net.removeClientCertificate() called.");
      keyManagers = null;
		}
	}

	/**
	 * Expects a Hashtable whose "cert" key holds a Base64 PKCS#12 blob and whose "pass" key holds
	 * its password, both as Strings. Returns true only when the keystore loads and key managers
	 * are stored. Missing keys, wrong types, a non-Hashtable argument or any exception such as bad
	 * Base64 or a wrong password return false and leave the previous keyManagers in place.
	 */
	static synchronized boolean loadClientCertificate(Object objCertificatePassword) {
    KonyLogger.d(TAG, "CMS: kony.net.loadClientCertificate(): Start.");
		InputStream cert = null;
		boolean retVal = false;
		try {
		  String certificate = null;
      // A non-Hashtable argument throws ClassCastException here, which the catch below turns into
      // a false result.
      Hashtable<?, ?> args = (Hashtable<?, ?>) objCertificatePassword;
			if (args == null 
			    || !args.containsKey("cert")
			    || !args.containsKey("pass")) {
        return retVal;
      }
      Object certObj = args.get("cert");
      Object passObj = args.get("pass");
      if (certObj instanceof String) {
        certificate = String.valueOf(certObj);
        // The certificate is passed Base64 encoded
        cert = new ByteArrayInputStream(Base64.decode(certificate, Base64.DEFAULT));
      } else {
        KonyLogger.w(TAG, "CMS: kony.net.loadClientCertificate(): Invalid argument type sent for key /'cert/' in the input params.");
        return retVal;
      }
      if (passObj instanceof String) {
        String pass = String.valueOf(passObj);
        // The decoded bytes are read as a PKCS#12 container, so other keystore formats fail in
        // load and the method returns false.
        KeyStore keyStore = KeyStore.getInstance("pkcs12");
        keyStore.load(cert, pass.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			  kmf.init(keyStore, null);
			  // Assigned only after the factory is initialised, so a failure earlier in this block
			  // never replaces key managers that were already loaded.
			  keyManagers = kmf.getKeyManagers();
        KonyLogger.d(TAG, "CMS: kony.net.loadClientCertificate(): Successfully loaded the certificate.");
        retVal = true;
      } else {
        KonyLogger.w(TAG, "CMS: kony.net.loadClientCertificate(): Invalid argument type sent for key /'pass/' in the input params.");
      }
		} catch (Exception e) {
      KonyLogger.w(TAG, "CMS: kony.net.loadClientCertificate(): " + e.getMessage());
		} finally {
			// Closes the decoded stream whether loading succeeded or not; a failure to close is
			// logged and does not change the result.
			try {
				if (cert != null) {
					cert.close();
				}
			} catch (Exception e) {
        KonyLogger.e(TAG, Log.getStackTraceString(e));
			}
		}
    return retVal;
	}

	
	private SSLContext getSSLContext() throws IOException
    {
        return createSSLContext();
    }

    /**
     * This method creates a socket that use SSLSocket connection.
     * 
     * @return a {@link java.net.Socket}
     * @throws IOException
     *             if the socket could not be created
     */
    @Override
    public Socket createSocket() throws IOException
    {
        // Each overload takes the socket factory from a freshly built context, creates the socket
        // with the same arguments and passes it through the protocol and cipher step before
        // returning it.
        return enableSSLProtocolsAndCipherSuites(getSSLContext().getSocketFactory().createSocket());
    }

	  /**
     * This method creates a secure socket which connects to the specified host and port using SSLSocket connection.
     * 
     * @return a {@link java.net.Socket}
     * @throws IOException
     *             if the socket could not be created
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // Layers TLS over the existing socket s; with autoClose set, closing the returned socket
        // also closes s.
        return enableSSLProtocolsAndCipherSuites(getSSLContext().getSocketFactory().createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return enableSSLProtocolsAndCipherSuites(getSSLContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return enableSSLProtocolsAndCipherSuites(getSSLContext().getSocketFactory().createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return enableSSLProtocolsAndCipherSuites(getSSLContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return enableSSLProtocolsAndCipherSuites(getSSLContext().getSocketFactory().createSocket(address, port, localAddress, localPort));
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        // Starts as an empty array, so a failure to build the context returns zero suites rather
        // than null.
        String[] stCipherSuite = new String[0];
        try
        {
            stCipherSuite = getSSLContext().getSocketFactory().getDefaultCipherSuites();
        }
        catch (IOException e)
        {
            KonyLogger.e(TAG, Log.getStackTraceString(e));
        }
        KonyLogger.d(TAG, "[getDefaultCipherSuites] Default CipherSuites : ");
        for (String stCipher : stCipherSuite)
        {
            KonyLogger.d(TAG, "" + stCipher);
        }
        return stCipherSuite;
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        String[] stCipherSuite = new String[0];
        try
        {
            // Asks a freshly built context for the suites it supports, and so reflects the same
            // trust and key state as the next socket would.
            stCipherSuite = getSSLContext().getSocketFactory().getSupportedCipherSuites();
        }
        catch (IOException e)
        {
            KonyLogger.e(TAG, Log.getStackTraceString(e));
        }
        KonyLogger.d(TAG, "[getSupportedCipherSuites] Default Supported CipherSuites : ");
        for (String stCipher : stCipherSuite)
        {
            KonyLogger.d(TAG, "" + stCipher);
        }
        return stCipherSuite;
    }

    /***************************************************************
     * This wrapper class reorders certificate chain delivered by servers with incorrect order in the handshake.
     */
    private static class CustomTrustManager implements X509TrustManager
    {

        /**
         * Platform trust managers built from the bundled keystore; checkServerTrusted requires
         * each of them to accept the chain.
         */
        private TrustManager[] originalTrustManagers;

        /**
         * Kept so that validateCert can test by alias lookup whether a single chain member is one
         * of the bundled certificates.
         */
        private final KeyStore trustStore;

        public CustomTrustManager(KeyStore trustStore) throws NoSuchAlgorithmException, KeyStoreException
        {
            this.trustStore = trustStore;

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(trustStore);
            originalTrustManagers = tmf.getTrustManagers();
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // We don't support this, so...
        }

        /**
         * First asks every original trust manager. If one rejects the chain, the chain is
         * reordered by issuer links: a changed order is checked again recursively, while an
         * unchanged order is accepted only when some member is bundled and every certificate below
         * it verifies up to it. Otherwise the original exception is thrown. Example:
         * [intermediate, leaf, root] becomes [leaf, intermediate, root] and is checked again.
         */
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            try
            {
                for (TrustManager originalTrustManager : originalTrustManagers)
                {
                    ((X509TrustManager) originalTrustManager).checkServerTrusted(chain, authType);
                }
            }
            catch (CertificateException e)
            {
                try
                {
                    /*
                     * In case of an exception, first reorder the chain of certificates and then check if the peer is trusted
                     */
                    X509Certificate[] reorderedChain = reorderCertificateChain(chain);
                    // Arrays.equals compares element by element, so a reorder that yields the same
                    // sequence goes to the bundled-anchor check instead of recursing on an
                    // identical chain.
                    if (!Arrays.equals(chain, reorderedChain))
                    {
                        checkServerTrusted(reorderedChain, authType);
                        return;
                    }
                    else
                    {
                        // Example: for [leaf, intermediate] with the intermediate bundled, i=0
                        // fails the alias lookup, and at i=1 the leaf must be currently valid and
                        // verify with the intermediate's key, so the chain is accepted.
                        for (int i = 0; i < chain.length; i++)
                        {
                            if (validateCert(reorderedChain[i]) && isChainSignedUpTo(reorderedChain, i))
                            {
                                return;
                            }
                        }
                        throw e;
                    }
                }
                catch (Exception ex)
                {
                    // Catches the rethrown e and also a failed recursive check; both are logged,
                    // and the exception from the first check is what reaches the caller, not the
                    // one from the recursive check.
                    KonyLogger.e(TAG, Log.getStackTraceString(ex));
                }
                throw e;
            }
        }

        /**
         * Checks the links below trustedIndex: each certificate must be within its validity period
         * and verify with the public key of the next one. An index of 0 checks nothing and returns
         * true, and any failure, including a null entry, returns false.
         */
        private boolean isChainSignedUpTo(X509Certificate[] chain, int trustedIndex)
        {
            try
            {
                for (int k = 0; k < trustedIndex; k++)
                {
                    chain[k].checkValidity();
                    chain[k].verify(chain[k + 1].getPublicKey());
                }
                return true;
            }
            catch (Exception ex)
            {
                return false;
            }
        }

        /**
         * Method which tries to validate if the certificate exists in the certificate list we ship or not
         * 
         * @param certObj
         * @return
         * @throws KeyStoreException
         */
        private boolean validateCert(X509Certificate certObj) throws KeyStoreException
        {
            boolean isDone = false;
            // getCertificateAlias returns the alias of a matching entry in the bundled store, or
            // null when the certificate is not there.
            String alias = trustStore.getCertificateAlias(certObj);
            if (alias != null)
            {
                isDone = true;
            }
            return isDone;

        }

        /**
         * Method that reorders the chain of certificates
         * 
         * @param unordered
         *            chain of certificates
         */
        private X509Certificate[] reorderCertificateChain(X509Certificate[] unordered)
        {

            // Fills the result from the end: the root goes in the last slot, and each earlier slot
            // gets the certificate issued by the next. Example: [B issued by A, C issued by B, A
            // self-signed] becomes [C, B, A]. If no match is found for a slot, the loop stops and
            // the lower slots stay null.
            X509Certificate[] ordered = new X509Certificate[unordered.length];

            List<X509Certificate> certs = Arrays.asList(unordered);
            ordered[ordered.length - 1] = findRootCert(certs);
            for (int i = ordered.length - 2; i >= 0; i--)
            {
                ordered[i] = findSignedCert(ordered[i + 1], certs);
                if (ordered[i] == null)
                {
                    break; // something's got wrong. abort.
                }
            }
            return ordered;
        }

        /**
         * Method to find the root certificate
         * 
         * @param certs
         *            chain of certificates
         */
        private X509Certificate findRootCert(List<X509Certificate> certs)
        {
            // The root is the first certificate whose issuer is itself or is absent from the list.
            // If every certificate has a different signer in the list, as in a cycle, null is
            // returned.
            X509Certificate rootCert = null;
            for (X509Certificate cert : certs)
            {
                X509Certificate signer = findSigner(cert, certs);
                if (signer == null || signer.equals(cert))
                { // no issuer is found or self-signed
                    rootCert = cert;
                    break;
                }
            }
            return rootCert;
        }

        /**
         * More generic Method which matches the signer of the certificate
         * 
         * @param cert
         *            one of certificate from chain
         * @param certs
         *            chain of certificates
         */
        private X509Certificate findSigner(X509Certificate cert, List<X509Certificate> certs)
        {
            for (X509Certificate signer : certs)
            {
                // Matches by distinguished name only and takes the first hit; signatures are not
                // checked at this step.
                if (signer.getSubjectDN().equals(cert.getIssuerDN()))
                {
                    return signer;
                }
            }
            return null;
        }

        /**
         * More generic Method which matches the signed certificate
         * 
         * @param signer
         *            one of certificate from chain
         * @param certs
         *            chain of certificates
         */
        private X509Certificate findSignedCert(X509Certificate signer, List<X509Certificate> certs)
        {
            for (X509Certificate cert : certs)
            {
                Principal subjectDN = signer.getSubjectDN();
                Principal issuerDN = cert.getIssuerDN();
                // Excludes the signer itself, so a self-signed root is never chosen as its own
                // child.
                if (issuerDN.equals(subjectDN) && !cert.equals(signer))
                {
                    return cert;
                }
            }
            return null;
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    }

}
