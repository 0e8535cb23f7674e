/*
 * Posts log payloads to the log server as plain-text HTTP POST requests through one shared Volley
 * queue. getInstance creates the queue and the single instance together, and only once an
 * application context exists; until then it returns null. send builds each request with
 * prepareRequestObject, whose URL is the configured server URL plus the global query parameters,
 * and whose headers are the claims token plus the global headers. Volley then reports back through
 * CallBack: true with a null payload on success, or false with the original payload on any error.
 */
package com.wellato.logger.NetworkPersistor;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * NetworkService class is a Singleton Class, responsible for posting logs
 * to Log Server using Volley library.
 */
public class NetworkService implements iNetworkService {
    /**
     * Stays null until getInstance runs while an application context is available.
     */
    private static NetworkService instance;
    /**
     * Static and shared by every request; it is assigned only inside getInstance, so send relies
     * on getInstance having created it first.
     */
    public static RequestQueue requestQueue;

    private NetworkService() {
    }

    public static synchronized NetworkService getInstance() {
        // With no context nothing is created and null is returned, so a later call can still
        // initialise once the context is set.
        if (instance == null && LoggerGlobals.getAppContext() != null) {
            requestQueue = Volley.newRequestQueue(LoggerGlobals.getAppContext());
            instance = new NetworkService();
        }
        return instance;
    }


    private LogNetworkRequest prepareRequestObject(final String payload, final CallBack callBack) {
        // The URL and its query string are fixed when the request is built, so global query params
        // changed afterwards affect only later requests.
        LogNetworkRequest createLogRequest = new LogNetworkRequest(Request.Method.POST, urlEncodeQueryParamsAndAddToUrl(NetworkPersistorUtil.getURL()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                LoggerUtils.log(LoggerGlobals.getAppID(), LogLevel.INFO, "Network Logger: Request sent Successfully");
                // Success passes a null payload because nothing has to be handed back.
                callBack.networkCallback(true, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoggerUtils.log(LoggerGlobals.getAppID(), LogLevel.ERROR, "Network Logger: Response failure : " + error);
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // decodes the error body; the result is not used
                        new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Every failure, whether a server error or not, returns the original payload to
                // the caller.
                callBack.networkCallback(false, payload);
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerParams = new HashMap<String, String>();
                headerParams.put("X-Kony-Authorization", NetworkPersistorUtil.getClaimsToken());
                // Added after the token header, so a global header with the same name replaces the
                // token value.
                headerParams.putAll(NetworkGlobalParams.getInstance().getHeaders());
                return headerParams;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null payload gives a request with no body.
                    return (payload == null ? null : payload.getBytes("utf-8"));
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", payload, "utf-8");
                    return null;
                }

            }

            @Override
            public String getBodyContentType() {
                return "text/plain";
            }
        };
        return createLogRequest;
    }


    /**
     * CallBack interface used for returning error/success Result from NetworkService
     */
    public interface CallBack {
        /**
         * payload is null on success and holds the unsent text on failure.
         */
        void networkCallback(Boolean success, String payload);
    }


    @Override
    public void send(String payload, CallBack callBack) {
        LogNetworkRequest createLogRequest = prepareRequestObject(payload, callBack);
        // Volley sends the request asynchronously; the callback runs after send has returned, once
        // a response or error is delivered.
        requestQueue.add(createLogRequest);
    }

    /**
     * Encode query params and add to url.
     */
    private static String urlEncodeQueryParamsAndAddToUrl(String url) {
        StringBuilder sb = new StringBuilder("");
        StringBuilder encodedParams = new StringBuilder("");

        Map<String, Object> globalQueryParams = new HashMap<String, Object>();
        Map<String, String> globalParams = new HashMap<String, String>();

        sb.append(url);
        // The global query params are copied into local maps before encoding.
        globalParams.putAll(NetworkGlobalParams.getInstance().getQueryParams());
        if (!globalParams.isEmpty()) {
            globalQueryParams.putAll(globalParams);
        }

        if (!globalQueryParams.isEmpty()) {
            encodedParams.append(NetworkPersistorUtil.getEncodedStringFromDictionary(globalQueryParams));
            // A base URL that already holds "?v=2" gets "&" and then the encoded params; one
            // without "?" gets "?" first. With no global params the URL is returned unchanged.
            if (url.contains("?")) {
                sb = sb.append('&');
                sb.append(encodedParams);
            } else {
                sb = sb.append('?');
                sb.append(encodedParams);
            }
        }
        return sb.toString();
    }
}
