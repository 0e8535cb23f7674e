package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KNYGlobalNetworkParams {

    private static ConcurrentHashMap<String, String> globalHeaders = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> globalQueryParams = new ConcurrentHashMap<>();

    private KNYGlobalNetworkParams() {
        //Prevent Initialization
    }

    public static KNYGlobalNetworkParams getInstance() {
        return KNYGlobalNetworkParams.KNYGlobalNetworkParamsSingleton.INSTANCE;
    }

    /**
     * Adds the given headers to the global headers.
     *
     * @param headers Headers in from of key value pair
     */
    public void addHeaders(HashMap<String, String> headers) {
        KNYLoggerUtility.getSharedInstance().logDebug("Adding header " + headers);
        globalHeaders.putAll(headers);
    }

    /**
     * This removes a header if user has added it.
     * @param headerKey Key of an added header that you want to remove
     */
    public void removeHeader(String headerKey) {
        KNYLoggerUtility.getSharedInstance().logDebug("removing header for header key " + headerKey);
        globalHeaders.remove(headerKey);
    }

    /**
     * Adds the given query params to the global query params.
     *
     * @param queryParams QueryParams in from of key value pair
     */
    public void addQueryParams(HashMap<String, String> queryParams) {
        KNYLoggerUtility.getSharedInstance().logDebug("Adding query param " + queryParams);
        globalQueryParams.putAll(queryParams);
    }

    /**
     * This removes a query param if user has added it.
     * @param queryParamKey Key of an added query param that you want to remove
     */
    public void removeQueryParam(String queryParamKey) {
        KNYLoggerUtility.getSharedInstance().logDebug("Removing query param for key " + queryParamKey);
        globalQueryParams.remove(queryParamKey);
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>(globalHeaders);
    }

    public Map<String, String> getQueryParams() {
        return new HashMap<>(globalQueryParams);
    }

    public void removeHeaders() {
        KNYLoggerUtility.getSharedInstance().logDebug("Removing all headers");
        globalHeaders.clear();
    }

    public void removeQueryParams() {
        KNYLoggerUtility.getSharedInstance().logDebug("Removing all query params");
        globalQueryParams.clear();
    }

    private static class KNYGlobalNetworkParamsSingleton {
        private static final KNYGlobalNetworkParams INSTANCE = new KNYGlobalNetworkParams();
    }
}
