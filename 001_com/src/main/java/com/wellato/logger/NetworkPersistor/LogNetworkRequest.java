package com.wellato.logger.NetworkPersistor;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/** The Volley request that carries a log payload; a post of logs is never answered from Volley's cache. */
public class LogNetworkRequest extends StringRequest {

    public LogNetworkRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        setShouldCache(false);
    }
}
