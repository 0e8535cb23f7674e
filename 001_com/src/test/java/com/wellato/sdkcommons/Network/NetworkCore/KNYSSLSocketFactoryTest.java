package com.wellato.sdkcommons.Network.NetworkCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Two https servers on 127.0.0.1 with self-signed certificates made at run time: A's is among the device's
 * trusted certificates (the JVM's trust store here), B's is not.
 */
@RunWith(RobolectricTestRunner.class)
public class KNYSSLSocketFactoryTest {

    /**
     * Matches the -storepass given to keytool; it opens the key stores and the trust store file.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    private File directory;
    /**
     * Index 0 is the device-trusted server, index 1 the other one; certificates uses the same
     * indexes.
     */
    private final HttpsServer[] servers = new HttpsServer[2];
    private final Certificate[] certificates = new Certificate[2];

    @After
    public void stopServers() {
        for (HttpsServer server : servers) {
            if (server != null) {
                server.stop(0);
            }
        }
        // Cleared so that later tests in the same JVM don't use the trust store file made here.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        // Pinning is static, and leaving it on would affect later TLS tests.
        ReflectionHelpers.setStaticField(KNYPublicKeyPinningManager.class, "isPinningEnabled", false);
    }

    private KeyStore generateKeyStore(int index) throws Exception {
        File keyStoreFile = new File(directory, index + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", "changeit").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Fails if keytool runs over 60 seconds or exits with a non-zero status.
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        // Kept for the trust store, the bundled asset and the pin.
        certificates[index] = keyStore.getCertificate("server");
        return keyStore;
    }

    private void startServer(int index, KeyStore keyStore) throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and random take the defaults; the server asks for no client
        // certificate.
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        servers[index] = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servers[index].setHttpsConfigurator(new HttpsConfigurator(sslContext));
        servers[index].createContext("/", exchange -> {
            // Length 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        servers[index].start();
    }

    /** A context whose assets are the given files, as an app bundles them. */
    private Context contextWithAssets(Map<String, byte[]> assets) throws Exception {
        // Made in the test's directory, so directory must be set before this is called.
        File apk = File.createTempFile("assets", ".apk", directory);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (Map.Entry<String, byte[]> asset : assets.entrySet()) {
                // Entries go under assets/ because the asset manager reads assets from that folder
                // of the package.
                zip.putNextEntry(new ZipEntry("assets/" + asset.getKey()));
                zip.write(asset.getValue());
                zip.closeEntry();
            }
        }
        // Reflection builds a separate asset manager that reads only the zip just written.
        final AssetManager assetManager = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assetManager, apk.getPath());
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assetManager;
            }
        };
        // Also set as the helper's application context, so both routes to assets see the same
        // files.
        KNYNetworkHelper.setApplicationContext(context);
        return context;
    }

    /** Runs a GET to the server through the request pipeline, on its own thread, and returns the parameters. */
    private KNYHttpServiceParameters get(Context context, int server) throws Exception {
        // A plain GET with no headers and a null body.
        KNYHttpRequest request = new KNYHttpRequest(new URL("https://127.0.0.1:" + servers[server].getAddress().getPort() + "/"),
                KNYHttpMethod.GET, new HashMap<String, String>(), null);
        final CountDownLatch ended = new CountDownLatch(1);
        KNYHttpServiceParameters parameters = new KNYHttpServiceParameters(request, new KNYHttpServiceInvokerCompletionListener() {
            @Override
            public void knyHTTPServiceCompletionHandler(KNYHttpResponse response, KNYHttpRequest request, KNYHttpServicePhase phase,
                                                        com.wellato.sdkcommons.Exceptions.NetworkException exception) {
                // Only the EndRequest phase releases the wait; other phases are ignored.
                if (phase == KNYHttpServicePhase.EndRequest) {
                    ended.countDown();
                }
            }
        }, false);
        KNYHttpService.startHttpConnection(context, parameters);
        // Waits at most 20 seconds for the request to end.
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        return parameters;
    }

    private static void assertAccepted(KNYHttpServiceParameters parameters) {
        assertNull(parameters.getException());
        assertEquals(200, parameters.getResponse().getStatusCode());
    }

    private static void assertRefused(KNYHttpServiceParameters parameters) {
        // Refused means no response at all and an exception, rather than an error status.
        assertNull(parameters.getResponse());
        assertNotNull(parameters.getException());
    }

    private static Properties trustConfig(String value) {
        Properties properties = new Properties();
        properties.setProperty("NetworkTrustConfig", value);
        return properties;
    }

    private static byte[] pins(Certificate certificate) throws Exception {
        // A pin is the Base64 of the SHA-256 of the public key's encoded form.
        String pin = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded()));
        // certs/public_keys.json maps each host to a list of pins.
        return ("{\"127.0.0.1\": [\"" + pin + "\"]}").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void trustModesAcceptOrRefuseTheServersCertificate() throws Exception {
        // Created first because the key store and asset helpers write into it.
        directory = Files.createTempDirectory("tls").toFile();
        KeyStore[] keyStores = {generateKeyStore(0), generateKeyStore(1)};
        KeyStore deviceTrust = KeyStore.getInstance("PKCS12");
        // Loading null makes an empty store to hold server 0's certificate alone.
        deviceTrust.load(null, null);
        deviceTrust.setCertificateEntry("a", certificates[0]);
        File deviceTrustFile = new File(directory, "trust.p12");
        try (FileOutputStream out = new FileOutputStream(deviceTrustFile)) {
            deviceTrust.store(out, PASSWORD);
        }
        // From here the JVM's default trust managers trust only server 0.
        System.setProperty("javax.net.ssl.trustStore", deviceTrustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the device's trusted certificates are read once a process: from here on they are the ones set above
        ReflectionHelpers.setStaticField(Class.forName("org.conscrypt.SSLParametersImpl"), "defaultX509TrustManager", null);
        startServer(0, keyStores[0]);
        startServer(1, keyStores[1]);

        // "Allow Bundled", read from the app's application.properties: only the certificates bundled in assets/certs
        Map<String, byte[]> assets = new HashMap<>();
        // Only server 1's certificate is bundled.
        assets.put("application.properties", "NetworkTrustConfig=Allow Bundled\n".getBytes(StandardCharsets.UTF_8));
        assets.put("certs/b.cer", certificates[1].getEncoded());
        Context context = contextWithAssets(assets);
        // Server 1 is accepted because its certificate is bundled, and server 0 is refused
        // although the device trusts it.
        assertAccepted(get(context, 1));
        assertRefused(get(context, 0));

        // The configuration is read once a process: the other modes are set as it would set them
        ReflectionHelpers.setStaticField(KNYSSLSocketFactory.class, "mTrustManagers", null);
        // "All" accepts server 1, which neither bundle nor device trusts.
        KNYSSLSocketFactory.configure(trustConfig("All"));
        assertAccepted(get(context, 1));

        ReflectionHelpers.setStaticField(KNYSSLSocketFactory.class, "mTrustManagers", null);
        // "None" relies on the device's trust alone: server 0 is accepted and server 1 refused.
        KNYSSLSocketFactory.configure(trustConfig("None"));
        assertAccepted(get(context, 0));
        assertRefused(get(context, 1));

        // "Allow Pinned": a device-trusted certificate whose public key is pinned for the host in certs/public_keys.json
        assets.clear();
        // The pin is server 0's key, so connecting to server 0 both passes device trust and
        // matches the pin.
        assets.put("certs/public_keys.json", pins(certificates[0]));
        context = contextWithAssets(assets);
        KNYSSLSocketFactory.configure(trustConfig("Allow Pinned"));
        // Pinning has its own configuration, set along with the socket factory.
        KNYPublicKeyPinningManager.configure(trustConfig("Allow Pinned"));
        assertAccepted(get(context, 0));

        // Server 1's key is now pinned while connecting to server 0, so the pin cannot match.
        assets.put("certs/public_keys.json", pins(certificates[1]));
        context = contextWithAssets(assets);
        KNYPublicKeyPinningManager.configure(trustConfig("Allow Pinned"));
        KNYHttpServiceParameters mismatch = get(context, 0);
        assertRefused(mismatch);
        // The refusal must come from the pin check, with SSLPeerUnverifiedException as the cause;
        // the message shows the actual cause on failure.
        assertTrue(String.valueOf(mismatch.getException().getCause()), mismatch.getException().getCause() instanceof SSLPeerUnverifiedException);
    }
}
