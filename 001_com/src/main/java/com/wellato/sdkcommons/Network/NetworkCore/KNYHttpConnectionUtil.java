/*
 * Sends one HTTP request synchronously and records the outcome in the KNYHttpServiceParameters
 * instead of throwing it. invokeHttpConnection sets the method, headers and a fixed-length body,
 * then connects and runs public key pinning for https when it is enabled. It then writes the body
 * and stores a KNYHttpResponse holding the status, case-insensitive headers and body bytes.
 * Failures become a NetworkException with code 2031, 2032 or 2030. The trust configuration is read
 * from the app's assets once, on the first https request made with a non-null context, and the
 * static flag records that.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Performs the HttpURLConnection of a request and stores its response, or its error, in the service parameters.
 * Https connections use KNYSSLSocketFactory and, with "Allow Pinned", KNYPublicKeyPinningManager; both take the
 * "NetworkTrustConfig" of the app's application.properties.
 */
class KNYHttpConnectionUtil {

    /**
     * Set on the first configureTrust call that has a context, even when reading the properties
     * fails, so the asset is not read again.
     */
    private static boolean isTrustConfigured = false;

    static void invokeHttpConnection(Context context, KNYHttpServiceParameters serviceParameters) {
        KNYHttpRequest request = serviceParameters.getRequest();
        HttpURLConnection connection = null;
        try {
            // openConnection does not contact the server yet; the settings below must all be made
            // before connect, because HttpURLConnection rejects most changes once it is connected.
            connection = (HttpURLConnection) request.getUrl().openConnection();
            if (connection instanceof HttpsURLConnection) {
                // Runs before getSocketFactory so that the socket factory and the pinning manager
                // have their properties before the first https connection uses them.
                configureTrust(context);
                ((HttpsURLConnection) connection).setSSLSocketFactory(KNYSSLSocketFactory.getSocketFactory());
            }
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // The exact body length is declared up front, so the body streams with a
                // Content-Length header; the write below sends exactly body.length bytes.
                connection.setFixedLengthStreamingMode(body.length);
            }
            connection.connect();
            // Pinning runs after connect, once the TLS handshake has taken place, and before the
            // body is written, so if it throws, the call ends with code 2030 and no body is sent.
            if (connection instanceof HttpsURLConnection && KNYPublicKeyPinningManager.isPinningEnabled()) {
                new KNYPublicKeyPinningManager().handlePinning((HttpsURLConnection) connection);
            }
            if (body != null) {
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }
            // getResponseCode completes the request and waits for the status line.
            int statusCode = connection.getResponseCode();
            // Header names are compared ignoring case, so a lookup for "content-type" finds
            // "Content-Type". The null key that HttpURLConnection uses for the status line is
            // skipped, because this comparator-based TreeMap would reject it.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            // For status 400 and above the body is in the error stream, since getInputStream
            // throws for such codes; a null error stream gives an empty body.
            InputStream inputStream = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            serviceParameters.setResponse(new KNYHttpResponse(statusCode, headers, readAll(inputStream)));
        } catch (SocketTimeoutException e) {
            // Caught before the broader handlers, so timeouts keep their own code, 2031.
            serviceParameters.setException(getNetworkException(2031, "Network call failed due to connection timeout", e));
        } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
            serviceParameters.setException(getNetworkException(2032, "Network call failed as the server can't be reached", e));
        } catch (Exception e) {
            // Anything else, such as an I/O error while writing or reading, is stored as code
            // 2030, so no Exception leaves this method.
            serviceParameters.setException(getNetworkException(2030, "Network call failed", e));
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    private static NetworkException getNetworkException(int errorCode, String message, Exception cause) {
        // The log line carries the cause's class and message, while the exception message carries
        // only the cause's message after the given text.
        KNYLoggerUtility.getSharedInstance().logError(message + ": " + cause);
        return new NetworkException(errorCode, "SDKCommonsDomain", message + ": " + cause.getMessage(), cause);
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (inputStream != null) {
            // Copies in 8192-byte chunks until read returns -1; a null stream gives an empty array
            // instead of failing.
            byte[] buffer = new byte[8192];
            for (int count; (count = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, count);
            }
            inputStream.close();
        }
        return outputStream.toByteArray();
    }

    /**
     * Reads the network trust configuration of the app once.
     */
    private static synchronized void configureTrust(Context context) {
        // A null context returns without setting the flag, so a later call that has a context
        // still configures trust.
        if (isTrustConfigured || context == null) {
            return;
        }
        // Set before reading, so a missing or unreadable file is not retried on every request.
        isTrustConfigured = true;
        Properties properties = new Properties();
        // Tablets read their own copy under the "tab" folder.
        String fileName = KNYNetworkHelper.isTablet() ? "tab/application.properties" : "application.properties";
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            KNYLoggerUtility.getSharedInstance().logWarning("No network trust configuration read from " + fileName + ": " + e.getMessage());
        }
        // Even after a failed read, the empty Properties are passed on, so both classes are still
        // configured, with no entries.
        KNYSSLSocketFactory.configure(properties);
        KNYPublicKeyPinningManager.configure(properties);
    }
}
