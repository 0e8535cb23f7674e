/*
 * Builds TLS sockets for the Apache HTTP client, driven by a trust mode read from the app's
 * properties asset. loadTrustConfig sets the static trustMode, which getSocketFactory,
 * createSslContext and createTrustManagers then read. A client certificate loaded by
 * loadClientCertificate is held in keyManagers and passed into each new SSLContext. The layered
 * createSocket wraps an existing connection in TLS, sets SNI, runs the handshake and checks the
 * host name. Bundled mode trusts certificates from the certs asset folder, either through the
 * platform factory or through a nested manager that retries a chain after reordering it.
 */
package app.recycler;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyAllowAllTrustManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

public final class KonySSLSocketFactory implements LayeredSocketFactory, SocketFactory {
   /**
    * Trust mode codes compared against trustMode: 0 plain sockets, 1 bundled certificates, 2 all
    * servers, 3 pinned (platform default trust managers).
    */
   private static int trustModeNone;
   private static int trustBundled;
   private static int trustAll;
   private static int trustPinned;
   /**
    * Not set in the static block, so it starts at 0 and getSocketFactory hands out plain sockets
    * until loadTrustConfig reads a different value.
    */
   private static int trustMode;
   private static String TAG;
   /**
    * Built lazily by createSslContext and reused on later calls for as long as it stays non-null.
    */
   private static TrustManager[] trustManagers;
   private static final HostnameVerifier hostnameVerifier;
   /**
    * Changed only through setHostnameCheck; read by the layered createSocket and by
    * checksHostname.
    */
   private static boolean hostnameCheck;
   /**
    * Null means no client certificate is offered; set by loadClientCertificate and cleared by
    * resetKeyManagers.
    */
   private static KeyManager[] keyManagers;

   static {
      trustModeNone = 0;
      trustBundled = 1;
      trustAll = 2;
      trustPinned = 3;
      TAG = "KonySSLSocketFactory";
      hostnameVerifier = new StrictHostnameVerifier();
      hostnameCheck = true;
      keyManagers = null;
   }

   public static void loadTrustConfig() throws IOException {
      Properties properties = new Properties();
      InputStream stream = null;

      try {
         // For app type 3 the bundle's properties are tried first, and the assets are read only
         // when that returns null.
         if(KonyMain.getAppType() == 3) {
            stream = com.solvavo.android.LoadedBundle.openProperties();
         }

         if(stream == null) {
            // The tablet build of a universal app keeps its assets under the tab/ prefix;
            // loadCertificateStore uses the same rule.
            if(KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
               stream = KonyMain.getAppContext().getAssets().open("tab/application.properties");
            } else {
               stream = KonyMain.getAppContext().getAssets().open("application.properties");
            }
         }

         properties.load(stream);
         String config = properties.getProperty("NetworkTrustConfig");
         // A missing key leaves trustMode as it was.
         if(config != null) {
            config = config.trim();

            // The value is trimmed before matching, so "Allow Bundled " selects mode 1; any
            // unknown text also leaves trustMode unchanged.
            switch(config) {
               case "Allow Pinned":
                  trustMode = trustPinned;
                  break;
               case "Allow Bundled":
                  trustMode = trustBundled;
                  break;
               case "All":
                  trustMode = trustAll;
                  break;
               case "None":
                  trustMode = trustModeNone;
                  break;
               default:
                  break;
            }
         }
      } finally {
         // Runs even when opening or loading fails, so the stream is not left open.
         ValueConverter.closeQuietly(stream);
      }

   }

   /**
    * Returns a fresh TLS context on each call, so a new trust mode or client certificate takes
    * effect on the next socket.
    */
   static SSLContext createSslContext() throws IOException {
      try {
         SSLContext context = SSLContext.getInstance("TLS");
         KeyManager[] clientKeyManagers = keyManagers;
         TrustManager[] serverTrustManagers;
         if(trustMode == trustPinned) {
            // Passing null trust managers to SSLContext.init makes it use the platform's default
            // trust managers.
            serverTrustManagers = null;
         } else {
            if(trustManagers == null) {
               trustManagers = createTrustManagers();
            }

            serverTrustManagers = trustManagers;
         }

         context.init(clientKeyManagers, serverTrustManagers, null);
         return context;
      } catch (Exception e) {
         // Any failure, including a bad algorithm or init error, reaches callers as an IOException
         // that carries only the original message.
         throw new IOException(e.getMessage());
      }
   }

   /**
    * Returns null for mode 0 and when the bundled factory fails, so createSslContext retries on
    * its next call and the context falls back to default trust.
    */
   private static TrustManager[] createTrustManagers() {
      if(trustMode == trustBundled) {
         BundledTrustManager bundledManager = null;
         // From SDK 11 the platform TrustManagerFactory checks chains against the bundled store;
         // older versions use the nested BundledTrustManager.
         if(KonyMain.mSDKVersion >= 11) {
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();

            try {
               TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
               factory.init(loadCertificateStore());
               return factory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
               KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
            } catch (KeyStoreException e) {
               KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
            }

            return null;
         }

         try {
            bundledManager = new BundledTrustManager(loadCertificateStore());
         } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
         } catch (KeyStoreException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
         }

         return new TrustManager[]{bundledManager};
      } else {
         // Mode 2 uses the shared instance from KonyAllowAllTrustManager.getInstance().
         return trustMode == trustAll?new TrustManager[]{KonyAllowAllTrustManager.getInstance()}:null;
      }
   }

   @Override
   public final Socket createSocket() throws IOException {
      // Below API 14 this returns an unconnected SSL socket with protocols configured; on API 14
      // and later it returns null.
      return Build.VERSION.SDK_INT < 14?configureProtocols(createSslContext().getSocketFactory().createSocket()):null;
   }

   /**
    * Null or non-SSL sockets are returned unchanged; otherwise the protocol and cipher suite lists
    * are set or read and then logged.
    */
   private static Socket configureProtocols(Socket socket) {
      if(socket != null && socket instanceof SSLSocket) {
         SSLSocket sslSocket = (SSLSocket)socket;
         String[] protocols;
         String[] cipherSuites;
         // Below API 21 every supported protocol and cipher suite is switched on; from 21 the
         // socket keeps its defaults and the enabled lists are read only for logging.
         if(KonyMain.mSDKVersion < 21) {
            protocols = sslSocket.getSupportedProtocols();
            cipherSuites = sslSocket.getSupportedCipherSuites();
            if(protocols != null) {
               sslSocket.setEnabledProtocols(protocols);
            }

            if(cipherSuites != null) {
               sslSocket.setEnabledCipherSuites(cipherSuites);
            }
         } else {
            protocols = sslSocket.getEnabledProtocols();
            cipherSuites = sslSocket.getEnabledCipherSuites();
         }

         KonyApplication.getLogger().log(0, TAG, "Supported Protocols: ");
         String[] names = protocols;
         int count = protocols.length;
         int index = 0;

         String name;
         while(index < count) {
            name = names[index];
            KonyApplication.getLogger().log(0, TAG, name + "");
            ++index;
         }

         KonyApplication.getLogger().log(0, TAG, "Supported CipherSuites:");
         names = cipherSuites;
         count = cipherSuites.length;

         for(index = 0; index < count; ++index) {
            name = names[index];
            KonyApplication.getLogger().log(0, TAG, name + "");
         }
      }

      return socket;
   }

   @Override
   public final Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
      // Returns the given socket as is; no connection is made here.
      return socket;
   }

   @Override
   public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
      // Store the host name on the socket's address so the TLS layer sees it
      try {
         // The field holding the host name is looked up in InetAddress before API 24 and in its
         // InetAddressHolder class from 24; any failure is ignored so socket creation carries on.
         Field hostNameField = Build.VERSION.SDK_INT < 24?InetAddress.class.getDeclaredField("hostName"):Class.forName("java.net.InetAddress$InetAddressHolder").getDeclaredField("hostName");
         hostNameField.setAccessible(true);
         hostNameField.set(socket.getInetAddress(), host);
      } catch (Exception ignored) {
         ;
      }

      // Wraps the existing connection in TLS; autoClose decides whether closing the TLS socket
      // also closes the underlying one.
      Socket sslSocket = createSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
      sslSocket = configureProtocols(sslSocket);
      if(sslSocket instanceof SSLSocket) {
         KonyApplication.getLogger().log(0, TAG, "Checking if SNI is supported on this device with API level " + Build.VERSION.SDK_INT);

         try {
            // setHostname is looked up on the socket's concrete class; when absent, the exception
            // is logged and the handshake proceeds without SNI.
            Method setHostname = sslSocket.getClass().getMethod("setHostname", new Class[]{String.class});
            setHostname.invoke(sslSocket, new Object[]{host});
            KonyApplication.getLogger().log(0, TAG, "Added SNI Support");
         } catch (Exception e) {
            KonyApplication.getLogger().log(0, TAG, "SNI Support not available on this device");
         }

         SSLSocket handshakeSocket = (SSLSocket)sslSocket;
         // The handshake runs here so the session and peer host can be checked before the socket
         // is handed back.
         handshakeSocket.startHandshake();
         SSLSession session = handshakeSocket.getSession();
         if(session == null) {
            throw new SSLException("Cannot verify SSL socket without session");
         }

         // The check is skipped in mode 2 and when hostnameCheck is false.
         if(trustMode != trustAll && hostnameCheck && !hostnameVerifier.verify(host, session)) {
            // SSL_NULL_WITH_NULL_NULL is the suite name a session reports when none was
            // negotiated; with it a failed check is only logged, with any other suite the socket
            // is rejected.
            if(session.getCipherSuite().compareTo("SSL_NULL_WITH_NULL_NULL") != 0) {
               KonyApplication.getLogger().log(0, TAG, "Connection is using SSL/TLS protocol: " + session.getProtocol() + " using cipher suit: " + session.getCipherSuite());
               throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
            }

            KonyApplication.getLogger().log(0, TAG, "Cannot verify hostname: " + host);
         }

         KonyApplication.getLogger().log(0, TAG, "Connection is using SSL/TLS protocol: " + session.getProtocol() + " connected to host: " + session.getPeerHost() + " using cipher suit: " + session.getCipherSuite());
      } else {
         KonyApplication.getLogger().log(0, TAG, "Socket created is not instance of SSLSocket on this device with API level " + Build.VERSION.SDK_INT);
      }

      return sslSocket;
   }

   @Override
   public final boolean isSecure(Socket socket) throws IllegalArgumentException {
      // Returns true for any socket passed in.
      return true;
   }

   public static void setHostnameCheck(Object[] args) {
      // Only a Boolean first argument is used; any other input leaves the flag alone and skips
      // both resets.
      if(args != null && args.length > 0 && args[0] instanceof Boolean) {
         hostnameCheck = ((Boolean)args[0]).booleanValue();
         KonyScript.reset();
         SslUtils.reset();
      }

   }

   /**
    * Loads each file in the certs asset folder as an X.509 certificate under aliases ca0, ca1 and
    * so on, so files [a.crt, b.crt] become ca0 and ca1.
    */
   private static KeyStore loadCertificateStore() {
      KeyStore store = null;

      try {
         store = KeyStore.getInstance(KeyStore.getDefaultType());
         // Loading with a null stream initialises an empty store, which must happen before
         // setCertificateEntry can be called.
         store.load((InputStream)null, (char[])null);
         CertificateFactory factory = CertificateFactory.getInstance("X.509");
         String prefix = "";
         if(KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
            prefix = "tab/";
         }

         String[] files = KonyMain.getAppContext().getAssets().list(prefix + "certs");

         for(int index = 0; index < files.length; ++index) {
            String path = "certs/" + files[index];
            BufferedInputStream stream = new BufferedInputStream(KonyMain.getAppContext().getAssets().open(prefix + path));
            Certificate certificate = null;

            try {
               certificate = factory.generateCertificate(stream);
            } finally {
               stream.close();
            }

            store.setCertificateEntry("ca" + index, certificate);
         }
      } catch (CertificateException e) {
         KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
      } catch (IOException e) {
         KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
      } catch (NoSuchAlgorithmException e) {
         KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
      } catch (KeyStoreException e) {
         KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
      }

      return store;
   }

   /** Whether server host names are checked: not when all servers are trusted or the check is turned off. */
   static boolean checksHostname() {
      return trustMode != trustAll && hostnameCheck;
   }

   /**
    * Synchronized on the class together with loadClientCertificate, so a reset and a load do not
    * interleave; the next createSslContext offers no client certificate.
    */
   public static synchronized void resetKeyManagers() {
      keyManagers = null;
   }

   /**
    * @throws LuaError 
    */
   public static synchronized boolean loadClientCertificate(Object arg) {
      InputStream stream = null;
      boolean loaded = false;

      try {
         LuaTable table = (LuaTable)arg;
         Object cert = table.map.get("cert");
         Object pass = table.map.get("pass");
         // A non-String password raises LuaError before the certificate is looked at.
         if(!(pass instanceof String)) {
            KonyApplication.getLogger().log(0, TAG, "Invalid argument type pass for kony.net.loadClientCertificate()");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
         }

         String password = String.valueOf(pass);
         if(cert instanceof StreamSource) {
            stream = ((StreamSource)cert).getInputStream();
         } else {
            if(!(cert instanceof String)) {
               KonyApplication.getLogger().log(0, TAG, "Invalid argument type cert for kony.net.loadClientCertificate()");
               throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
            }

            byte[] bytes = Base64.decode((String)cert, Base64.DEFAULT);
            stream = new ByteArrayInputStream(bytes);
         }

         // A StreamSource that yields no stream returns false and keeps any earlier key managers.
         if(stream == null) {
            return loaded;
         }

         KeyStore keyStore = KeyStore.getInstance("pkcs12");
         keyStore.load(stream, password.toCharArray());
         KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
         // The key managers are built with a null password; if the key cannot be recovered that
         // way, the caught exception leaves keyManagers unchanged and false is returned.
         factory.init(keyStore, (char[])null);
         keyManagers = factory.getKeyManagers();
         loaded = true;
      } catch (IOException e) {
         KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
      } catch (KeyStoreException e) {
         KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
      } catch (NoSuchAlgorithmException e) {
         KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
      } catch (CertificateException e) {
         KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
      } catch (UnrecoverableKeyException e) {
         KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
      } finally {
         ValueConverter.closeQuietly(stream);
      }

      return loaded;
   }

   public static SocketFactory getSocketFactory() {
      // Mode 0 gets plain sockets; other modes get a new instance, and all instances share the
      // static trust state.
      return trustMode == trustModeNone?PlainSocketFactory.getSocketFactory():new KonySSLSocketFactory();
   }

   /**
    * Wraps the X509 trust managers built from the bundled store and, when they reject a chain,
    * attempts a manual check against the store.
    */
   private static final class BundledTrustManager implements X509TrustManager {
      private final KeyStore keyStore;
      private final TrustManager[] trustManagers;

      public BundledTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
         this.keyStore = keyStore;
         TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
         factory.init(this.keyStore);
         this.trustManagers = factory.getTrustManagers();
      }

      @Override
      public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      }

      @Override
      public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         try {
            TrustManager[] managers = this.trustManagers;
            int count = this.trustManagers.length;

            for(int index = 0; index < count; ++index) {
               X509TrustManager manager = (X509TrustManager)managers[index];
               manager.checkServerTrusted(chain, authType);
            }
         } catch (CertificateException failure) {
            // Reorder the chain with the root last and retry, or accept it if a bundled certificate is part of it
            try {
               X509Certificate[] original = chain;
               X509Certificate[] ordered = new X509Certificate[chain.length];
               List certificates = Arrays.asList(original);
               int position = original.length - 1;
               X509Certificate current = null;
               // Finds the first certificate whose issuer is not in the chain or which issued
               // itself, treats it as the root and places it in the last slot.
               Iterator outer = certificates.iterator();

               while(outer.hasNext()) {
                  X509Certificate candidate = (X509Certificate)outer.next();
                  X509Certificate issuer = null;
                  Iterator inner = certificates.iterator();

                  while(inner.hasNext()) {
                     X509Certificate other = (X509Certificate)inner.next();
                     if(other.getSubjectDN().equals(candidate.getIssuerDN())) {
                        issuer = other;
                        break;
                     }
                  }

                  if(issuer == null || issuer.equals(candidate)) {
                     current = candidate;
                     break;
                  }
               }

               ordered[position] = current;

               // Each pass places the certificate issued by current one slot earlier; for chain
               // [root, leaf, intermediate] this gives [leaf, intermediate, root].
               while(true) {
                  X509Certificate child = null;
                  Iterator inner = certificates.iterator();

                  while(inner.hasNext()) {
                     X509Certificate other = (X509Certificate)inner.next();
                     Principal subject = current.getSubjectDN();
                     if(other.getIssuerDN().equals(subject) && !other.equals(current)) {
                        child = other;
                        break;
                     }
                  }

                  current = child;
                  // Stops when no child is found or when the first slot has been filled.
                  if(current == null || position <= 0) {
                     // A changed order is checked again from the top with the reordered chain, so
                     // the manual walk below only runs on a chain already in order.
                     if(!Arrays.equals(original, ordered)) {
                        this.checkServerTrusted(ordered, authType);
                        return;
                     }

                     // Each certificate must be currently valid; from the second on it must be a
                     // CA and must have signed the one before it, and the walk succeeds at the
                     // first certificate found in the bundled store.
                     for(int index = 0; index < original.length; ++index) {
                        X509Certificate certificate = ordered[index];
                        certificate.checkValidity();
                        if(index > 0) {
                           if(certificate.getBasicConstraints() < 0) {
                              throw failure;
                           }

                           ordered[index - 1].verify(certificate.getPublicKey());
                        }

                        boolean bundled = this.keyStore.getCertificateAlias(certificate) != null;
                        if(bundled) {
                           return;
                        }
                     }

                     throw failure;
                  }

                  --position;
                  ordered[position] = current;
               }
            } catch (Exception e) {
               KonyApplication.getLogger().log(2, KonySSLSocketFactory.TAG, Log.getStackTraceString(e));
               throw failure;
            }
         }
      }

      @Override
      public final X509Certificate[] getAcceptedIssuers() {
         // Reports no accepted issuers, so the returned array is empty.
         return new X509Certificate[0];
      }
   }
}
