package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.ContentFormattingFactory.KNYBaseContentFormatter;
import com.wellato.sdkcommons.Network.ContentFormattingFactory.KNYContentFormatterFactory;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides Network functionality.
 */
public final class KNYNetworkUtility {
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    /**
     * Send GET request with provided params and headers.
     * Errors are reported through the callback.
     * @param url               Network URL for http call.
     * @param params            Dictionary of param values.
     * @param headers           Dictionary of headers.
     * @param networkCallback   Callback block to handle response.
     * @param options           Used passing config for Response handling.
     */
    public static void GET(String url, Map<String, String> params, HashMap<String, String> headers,
                           INetworkCallback networkCallback, Map<String, Object> options) {
        // None of these methods throws. A NetworkException reaches the callback unchanged, any
        // other exception first goes through convertToNetworkException, and the response passed is
        // null. GET and DELETE send no body and skip validateOptions.
        try {
            KNYNetworkCore.getResponse(url, KNYHttpMethod.GET, headers, params, null, networkCallback, options);
        } catch(NetworkException nE){
            loggerUtility.logError(nE.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, nE);
        } catch(Exception e) {
            loggerUtility.logError(e.getMessage());
            NetworkException nE = KNYNetworkHelper.convertToNetworkException(e);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, nE);
        }
    }

    /**
     * Send POST request with provided params, contentType, body and headers.
     * Errors are reported through the callback.
     * @param url               Network URL for http call.
     * @param params            Dictionary of param values.
     * @param headers           Dictionary of headers.
     * @param contentType       Body content type. (e.g. JSON/Multipart/.....)
     * @param body              Content (body data) for the httpbody.
     * @param networkCallback   Callback block to handle response.
     * @param options           Used passing config for Response handling.
     */
    public static void POST(String url, Map<String, String> params, HashMap<String, String> headers, KNYRequestContentType contentType,
                            Object body, INetworkCallback networkCallback, Map<String, Object> options) {

        try {
            // This runs before the body and headers are touched, so invalid options fail without
            // altering the caller's maps.
            KNYNetworkHelper.validateOptions(options);
            // This must run before getFormattedBody. The multipart formatter reads the
            // "boundaryCondition" placed here, and the same value goes into the Content-Type
            // header, so body and header agree.
            body = addBoundaryConditionForMultiPartRequest(headers, contentType, body);
            byte[] bodyData = null;
            // A null body sends no body bytes. For multipart, a null body fails earlier with
            // NullPointerException, which the generic catch converts.
            if (body != null) {
                bodyData = getFormattedBody(body, contentType);
            }
            KNYNetworkCore.getResponse(url, KNYHttpMethod.POST, headers, params, bodyData, networkCallback, options);
        } catch(NetworkException nE) {
            loggerUtility.logError(nE.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, nE);
        } catch(Exception e) {
            loggerUtility.logError(e.getMessage());
            final NetworkException nE = KNYNetworkHelper.convertToNetworkException(e);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, nE);
        }
    }

    /**
     * Send PUT request with provided params, contentType, body and headers.
     * Errors are reported through the callback.
     * @param url               Network URL for http call.
     * @param params            Dictionary of param values.
     * @param headers           Dictionary of headers.
     * @param contentType       KNYRequestContentType -> Body content type. (e.g. JSON/Multipart/.....)
     * @param body              Content (body data) for the httpbody.
     * @param networkCallback   Callback block to handle response.
     * @param options           Used passing config for Response handling.
     */
    public static void PUT(String url, Map<String, String> params, HashMap<String, String> headers,
                           KNYRequestContentType contentType, Object body,
                           INetworkCallback networkCallback, Map<String, Object> options) {

        try {
            KNYNetworkHelper.validateOptions(options);
            body = addBoundaryConditionForMultiPartRequest(headers, contentType, body);
            byte[] bodyData = null;
            if (body != null) {
                bodyData = getFormattedBody(body, contentType);
            }
            KNYNetworkCore.getResponse(url, KNYHttpMethod.PUT, headers, params, bodyData, networkCallback, options);
        } catch(NetworkException nE) {
            loggerUtility.logError(nE.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, nE);
        } catch(Exception e) {
            loggerUtility.logError(e.getMessage());
            NetworkException nE = KNYNetworkHelper.convertToNetworkException(e);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, nE);
        }
    }

    /**
     * Send DELETE request with provided params and headers.
     * Errors are reported through the callback.
     * @param url               Network URL for http call.
     * @param params            Dictionary of param values.
     * @param headers           Dictionary of headers.
     * @param networkCallback   Callback block to handle response.
     * @param options           Used passing config for Response handling.
     */
    public static void DELETE(String url, Map<String, String> params, HashMap<String, String> headers,
                           INetworkCallback networkCallback, Map<String, Object> options) {
        try {
            KNYNetworkCore.getResponse(url, KNYHttpMethod.DELETE, headers, params, null, networkCallback, options);
        } catch (NetworkException nE) {
            loggerUtility.logError(nE.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, nE);
        } catch (Exception e) {
            loggerUtility.logError(e.getMessage());
            NetworkException nE = KNYNetworkHelper.convertToNetworkException(e);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, nE);
        }
    }

    /**
     * The formatter is chosen by contentType, and its NetworkException propagates to the caller's
     * catch.
     */
    private static byte[] getFormattedBody (Object body, KNYRequestContentType contentType) throws NetworkException{
        KNYBaseContentFormatter contentFormatter = KNYContentFormatterFactory.getContentFormatter(contentType);
        return contentFormatter.formatContent(body);
    }

    /**
     * This acts on multipart only, and it changes the caller's maps. It overwrites any
     * "boundaryCondition" in the body and any Content-Type header, giving for example
     * "multipart/form-data; boundary=<value>". Each call generates a new value, so a reused map
     * gets a new boundary. Null headers or non-Map content throw here, and POST and PUT turn that
     * into a callback error.
     */
    private static Object addBoundaryConditionForMultiPartRequest (HashMap<String, String> header, KNYRequestContentType contentType, Object content) {
        if (contentType == KNYRequestContentType.KNYRequestContentTypeMultipart) {
            @SuppressWarnings("unchecked")
            Map<String, Object> contentMap = (Map<String, Object>)content;
            String boundaryCondition = KNYNetworkHelper.generateRandomUUID();
            contentMap.put("boundaryCondition", boundaryCondition);
            header.put("Content-Type", "multipart/form-data; boundary=" + boundaryCondition);
            content = contentMap;
        }
        return content;
    }
}
