/*
 * Turns a URL, headers, query parameters and a body into a request, sends it through
 * KNYHttpService, and reports the outcome to the caller's INetworkCallback. getResponse merges the
 * global and per-call inputs, puts the query string onto the URL, and optionally adds integrity
 * data. The anonymous listener ignores every phase except EndRequest and hands that phase to
 * onRequestEnded. onRequestEnded checks response integrity, applies a log level sent by the
 * server, and maps a non-2xx status to an error before invoking the callback.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYGlobalNetworkParams;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkConstants;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a request through KNYHttpService: adds the global headers and query params and the message integrity
 * header, and answers the callback with {"httpResponse": KNYHttpResponse, "IntegrityStatus": KNYIntegrityCheckStatus}.
 * A response status outside 2xx also comes with a NetworkException.
 * Options: "context" (the Context that starts the service; without one the request runs on its own thread)
 * and "skipMessageIntegrity".
 */
public class KNYNetworkCore {

    private static final String DEVICE_LOG_LEVEL_HEADER = "X-KONY-DEVICE-LOG-LEVEL";

    public static void getResponse(String url, KNYHttpMethod method, HashMap<String, String> headers, Map<String, String> params,
                                   byte[] body, final INetworkCallback networkCallback, final Map<String, Object> options)
            throws NetworkException {
        // The global headers go in first, so a per-call header with the same name overrides the
        // global value.
        HashMap<String, String> requestHeaders = new HashMap<>(KNYGlobalNetworkParams.getInstance().getHeaders());
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        // Query parameters merge the same way, with per-call values overriding global ones. The
        // map holds Object values so it can be passed to the encoder.
        HashMap<String, Object> queryParams = new HashMap<String, Object>(KNYGlobalNetworkParams.getInstance().getQueryParams());
        if (params != null) {
            queryParams.putAll(params);
        }
        if (!queryParams.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + KNYNetworkHelper.getEncodedStringFromDictionary(queryParams);
        }
        KNYHttpRequest request;
        try {
            request = new KNYHttpRequest(new URL(url), method, requestHeaders, body);
        } catch (MalformedURLException e) {
            // A bad URL fails synchronously with a thrown exception, before any service is
            // started, instead of going through the callback.
            throw new NetworkException(2030, "SDKCommonsDomain", "Invalid URL: " + url, e);
        }

        // Only an actual Boolean.TRUE skips integrity. A missing option, a null options map or the
        // string "true" all keep integrity processing on.
        final boolean skipMessageIntegrity = options != null && Boolean.TRUE.equals(options.get(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY));
        if (!skipMessageIntegrity) {
            KNYHTTPMessageIntegrityManager.checkAndAddMessageIntegrityToRequest(request, options);
        }
        Object contextOption = options == null ? null : options.get(KNYNetworkConstants.CONTEXT);
        // Falls back to the application context when the option is absent or is not a Context.
        Context context = contextOption instanceof Context ? (Context) contextOption : KNYNetworkHelper.getApplicationContext();

        KNYHttpServiceInvokerCompletionListener completionListener = new KNYHttpServiceInvokerCompletionListener() {
            @Override
            public void knyHTTPServiceCompletionHandler(KNYHttpResponse response, KNYHttpRequest request, KNYHttpServicePhase phase,
                                                        NetworkException exception) {
                // Phases other than EndRequest are dropped, so the network callback is reached
                // only from EndRequest.
                if (phase == KNYHttpServicePhase.EndRequest) {
                    onRequestEnded(response, request, exception, skipMessageIntegrity, options, networkCallback);
                }
            }
        };
        KNYLoggerUtility.getSharedInstance().logDebug("Sending " + method + " request to " + request.getUrl());
        // runInBackground is true only when some Context was found. If the application context is
        // also null, the request takes the path that runs on its own thread.
        KNYHttpService.startHttpConnection(context, new KNYHttpServiceParameters(request, completionListener, context != null));
    }

    private static void onRequestEnded(KNYHttpResponse response, KNYHttpRequest request, NetworkException exception,
                                       boolean skipMessageIntegrity, Map<String, Object> options, INetworkCallback networkCallback) {
        HashMap<String, Object> result = null;
        // With no response, result stays null and only the exception reaches the callback.
        if (response != null) {
            KNYIntegrityCheckStatus integrityStatus = KNYIntegrityCheckStatus.notChecked;
            // Integrity is checked only when it was not skipped and the manager reports that the
            // response to this request should be checked. Otherwise the status stays notChecked.
            if (!skipMessageIntegrity && KNYHTTPMessageIntegrityManager.isHTTPMessageIntegrityEnabledForResponseSentForRequest(request, options)) {
                integrityStatus = KNYHTTPMessageIntegrityManager.checkHTTPMessageIntegrityForResponse(response, response.getBody(), request);
            }
            result = new HashMap<>();
            result.put(KNYNetworkConstants.HTTPRESPONSE_OBJECT, response);
            result.put(KNYNetworkConstants.INTEGRITY_STATUS, integrityStatus);

            // Only the first value of the log-level header is applied.
            List<String> logLevel = response.getHeaders().get(DEVICE_LOG_LEVEL_HEADER);
            if (logLevel != null && !logLevel.isEmpty()) {
                KNYLoggerUtility.setLogLevel(logLevel.get(0));
            }
            int statusCode = response.getStatusCode();
            // An exception that already exists is kept. Otherwise a status such as 199 or 300
            // produces error 2030, while 200 through 299 pass. The result map is still delivered
            // together with that error.
            if (exception == null && (statusCode < 200 || statusCode >= 300)) {
                exception = new NetworkException(2030, "SDKCommonsDomain", "Network call failed with status code " + statusCode);
            }
        }
        KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, result, exception);
    }
}
