/*
 * Adds an integrity header to outgoing HTTP requests and checks the matching header on responses,
 * using process-wide static settings. setIntegrityCheck stores a validated property map and turns
 * the feature on, and removeIntegrityCheck clears both. Before sending,
 * checkAndAddMessageIntegrityToRequest adds the header only when the feature is enabled and the
 * helper says the URL needs it. After receiving,
 * isHTTPMessageIntegrityEnabledForResponseSentForRequest tells whether to validate, and
 * checkHTTPMessageIntegrityForResponse compares the response header with a checksum built from the
 * request's random prefix. The property reads in both paths assume setIntegrityCheck has already
 * succeeded.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KNYHTTPMessageIntegrityManager {
    //Stores the properties sent by the caller API in setIntegrityCheck()
    private static HashMap propertiesForIntegrityCheck;
    //Indicator to show message integrity is enabled or not
    private static Boolean isHTTPMessageIntegrityEnabled = false;
    
    //For keeping logs of messages
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    //================================================================================
    //SINGLETON PATTERN
    //================================================================================
    private static class KNYGlobalNetworkParamsSingleton {
        /**
         * Held in a nested holder class, so the instance is created on the first getInstance call.
         * All state is static, so the instance itself carries none.
         */
        private static final KNYHTTPMessageIntegrityManager INSTANCE = new KNYHTTPMessageIntegrityManager();
    }

    //================================================================================
    // API
    //================================================================================
    private KNYHTTPMessageIntegrityManager() {
    }

    public static KNYHTTPMessageIntegrityManager getInstance() {
        return KNYGlobalNetworkParamsSingleton.INSTANCE;
    }

    /**
     * If the helper returns false, the previous flag and properties stay as they were and nothing
     * is logged, so a bad map does not turn an active check off.
     */
    public static void setIntegrityCheck(HashMap properties) throws Exception {
        synchronized(isHTTPMessageIntegrityEnabled) {
            Boolean isValidParameters = KNYHTTPMessageIntegrityHelper.validateHTTPMessageIntegrityProperties(properties);
            if(isValidParameters) {
                isHTTPMessageIntegrityEnabled = true;
                propertiesForIntegrityCheck = properties;
                loggerUtility.logDebug("Message integrity enabled.");
            }
        }
    }

    public static void removeIntegrityCheck() {
        synchronized(isHTTPMessageIntegrityEnabled) {
            isHTTPMessageIntegrityEnabled = false;
            propertiesForIntegrityCheck = null;
            loggerUtility.logDebug("Message integrity disabled.");
        }
    }

    static boolean isHTTPMessageIntegrityEnabledForRequest(KNYHttpRequest request, Map<String, Object> metaData) {
        // The short-circuit keeps the URL check from reading the property map while the feature is
        // disabled, when the map may be null.
        return isHTTPMessageIntegrityEnabled && KNYHTTPMessageIntegrityHelper.isIntegrityCheckRequiredForURL(request.getUrl().toString(), propertiesForIntegrityCheck);
    }

    static boolean isHTTPMessageIntegrityEnabledForResponseSentForRequest(KNYHttpRequest request,Map<String, Object> map) {
        // Responses are validated only when the 'validateResp' key is present and its value is
        // true, so a missing key means no validation.
        if (isHTTPMessageIntegrityEnabled && (KNYHTTPMessageIntegrityHelper.isIntegrityCheckRequiredForURL(request.getUrl().toString(), propertiesForIntegrityCheck)) && propertiesForIntegrityCheck.containsKey("validateResp")) {
            return (Boolean)propertiesForIntegrityCheck.get("validateResp");
        }
        return false;
    }

    static void addMessageIntegrityToRequest(KNYHttpRequest request) {
        String integrityString = KNYHTTPMessageIntegrityHelper.generateRequestHeaderForIntegrity(request, propertiesForIntegrityCheck);
        // The header name comes from the 'headerName' property, so this needs a stored map;
        // checkAndAddMessageIntegrityToRequest guards that.
        request.setHeaders(propertiesForIntegrityCheck.get("headerName").toString(), integrityString);
    }

    static void checkAndAddMessageIntegrityToRequest(KNYHttpRequest request, Map<String, Object> map) {
        if(isHTTPMessageIntegrityEnabledForRequest(request,map)) {
            addMessageIntegrityToRequest(request);
        }
    }

    static KNYIntegrityCheckStatus checkHTTPMessageIntegrityForResponse(KNYHttpResponse response, byte[] responseData,KNYHttpRequest request) {
        String integrityHeader = propertiesForIntegrityCheck.get("headerName").toString();
        if(response.getHeaders().containsKey(integrityHeader)) {
            String requestHeader = request.getHeaders().get(integrityHeader);
            // The request's own integrity header holds a random string before the first ';'. For
            // example, 'r1;abc' gives 'r1', which seeds the expected response checksum.
            String requestRandomString = requestHeader.split(";")[0];
            Boolean isBinaryOrPassthrough = false;
            String contentType = KNYHTTPMessageIntegrityHelper.getContentTypeFromResponse(response);
            // Passthrough responses and binary content types set a flag that changes how the
            // helper computes the checksum.
            if(KNYHTTPMessageIntegrityHelper.isResponsePassthrough(response,propertiesForIntegrityCheck) || KNYHTTPMessageIntegrityHelper.isContentTypeBinary(contentType)) {
                isBinaryOrPassthrough = true;
            }
            String expectedChecksumForResponse = KNYHTTPMessageIntegrityHelper.generateCheckSumForData(responseData,requestRandomString,KNYNetworkExchangeType.Response,isBinaryOrPassthrough,propertiesForIntegrityCheck);
            // Only the first value of the response header is used, and it must match the expected
            // checksum exactly.
            String actualChecksumForResponse = response.getHeaders().get(integrityHeader).get(0).toString();
            if(actualChecksumForResponse.equals(expectedChecksumForResponse)) {
                loggerUtility.logDebug("Integrity check successful.");
                return KNYIntegrityCheckStatus.successful;
            } else {
                loggerUtility.logError("Integrity check failed.");
                return KNYIntegrityCheckStatus.failed;
            }
        } else {
            // A response without the header counts as a failure, not as a skipped check.
            loggerUtility.logError("Response headers doesn't contain integrity header.");
            return KNYIntegrityCheckStatus.failed;
        }
    }
}
