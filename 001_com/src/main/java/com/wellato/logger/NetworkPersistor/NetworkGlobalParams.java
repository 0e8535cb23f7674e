package com.wellato.logger.NetworkPersistor;

import com.wellato.logger.LogUtils.LoggerUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NetworkGlobalParams class to handle all the global headers and query parameters,
 * accessed through the getInstance method,
 * used for adding headers and query params at global level.
 */

public class NetworkGlobalParams {
    private static ConcurrentHashMap<String, String> globalHeaders = new ConcurrentHashMap<String, String>();
    private static ConcurrentHashMap<String, String> globalQueryParams = new ConcurrentHashMap<String, String>();

    private static class GlobalNetworkParamsSingleton {
        private static final NetworkGlobalParams INSTANCE = new NetworkGlobalParams();
    }

    private NetworkGlobalParams() {
    }

    public static NetworkGlobalParams getInstance() {
        return GlobalNetworkParamsSingleton.INSTANCE;
    }

    public void addHeaders(HashMap<String, String> header) {
        LoggerUtils.log("Adding header " + header);
        globalHeaders.putAll(header);
    }

    /**
     * @param key used for removing particular header
     */
    public void removeHeader(String key) {
        LoggerUtils.log("removing header for header key " +key);
        globalHeaders.remove(key);
    }

    public void addQueryParams(HashMap<String, String> queryParam) {
        LoggerUtils.log("Adding query param " +queryParam);
        globalQueryParams.putAll(queryParam);
    }

    public void removeQueryParam(String key) {
        LoggerUtils.log("Removing query param for key "+key);
        globalQueryParams.remove(key);
    }

    public Map<String, String> getHeaders() {
        return new HashMap<String, String>(globalHeaders);
    }

    public Map<String, String> getQueryParams() {
        return new HashMap<String, String>(globalQueryParams);
    }

    /**
     * Clears all Headers defined at global level.
     */
    public void removeHeaders() {
        LoggerUtils.log("Removing all headers");
        globalHeaders.clear();
    }

    /**
     * Clears all QueryParms defined at global level.
     */
    public void removeQueryParams() {
        LoggerUtils.log("Removing all query params");
        globalQueryParams.clear();
    }
}
