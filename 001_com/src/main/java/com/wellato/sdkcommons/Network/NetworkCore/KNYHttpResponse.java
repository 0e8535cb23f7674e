/*
 * Holds a finished HTTP response: its status code, header map and body. Only code in this package
 * can build one, because the constructor is package-private. Nothing passed to the constructor is
 * copied.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class KNYHttpResponse {

    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    KNYHttpResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @return the response headers; their names are case-insensitive
     */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public InputStream getResponseStream() {
        // Each call wraps the same body array in a new stream, so every reader starts at byte
        // zero. A null body throws NullPointerException when the stream is created.
        return new ByteArrayInputStream(body);
    }
}
