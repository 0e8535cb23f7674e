/*
 * Holds one outgoing HTTP request as a URL, method, header map and body. Every field is final, but
 * the header map can still be changed, either through setHeaders or through the map that
 * getHeaders returns.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class KNYHttpRequest {

    private final URL url;
    private final KNYHttpMethod method;
    private final HashMap<String, String> headers;
    /**
     * The body array is stored as it was passed in and is not copied.
     */
    private final byte[] body;

    public KNYHttpRequest(URL url, KNYHttpMethod method, Map<String, String> headers, byte[] body) {
        this.url = url;
        this.method = method;
        // Copies the caller's headers, so later changes to the caller's map do not reach the
        // request. A null map throws NullPointerException here.
        this.headers = new HashMap<>(headers);
        this.body = body;
    }

    public URL getUrl() {
        return url;
    }

    public KNYHttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        // Returns the live map rather than a copy, so a caller that writes to it changes the
        // request.
        return headers;
    }

    /**
     * Adds one header to the request.
     */
    public void setHeaders(String name, String value) {
        headers.put(name, value);
    }

    public byte[] getBody() {
        return body;
    }
}
