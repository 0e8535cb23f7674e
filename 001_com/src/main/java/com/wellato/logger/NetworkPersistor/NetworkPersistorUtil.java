package com.wellato.logger.NetworkPersistor;

import com.wellato.logger.Constants.GlobalRequestParamType;
import com.wellato.logger.LogUtils.LoggerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * NetworkPersistorUtil class holding the network persister settings
 * and helper methods.
 */

public final class NetworkPersistorUtil {

    private static long maxBufferSize = 110;
    private static String url;
    private static String claimsToken;

    private NetworkPersistorUtil() {
    }

    public static void setURL(String URL) {
        url = URL;
    }

    public static void setMaxBufferSize(long maxBufferSizeInBytes) {
        maxBufferSize = maxBufferSizeInBytes;
    }

    public static void setClaimsToken(String claims) {
            claimsToken = claims;
    }

    public static String getURL() {
        return url;
    }

    public static long getMaxBufferSize() {
        return maxBufferSize;
    }

    public static String getClaimsToken() {
        return claimsToken;
    }

    /**
     * @param requestParamType verifies whether passed param is a valid global param or not
     * @return boolean true/false
     */
    public static boolean isValidGlobalRequestParamType(String requestParamType) {
        return requestParamType.equals(GlobalRequestParamType.headers.name()) || requestParamType.equals(GlobalRequestParamType.queryparams.name());
    }


    /**
     * To create acceptable encoded string for normal Map<String, Object> or
     * Dictionary dataType objects.
     * @param parameters a Map of String and Object values that to be encoded
     * @return encoded string
     */
    public static String getEncodedStringFromDictionary(Map<String, Object> parameters) {
        StringBuilder encodedParams = new StringBuilder("");
        for (Map.Entry<String, Object> currentEntry : parameters.entrySet()) {
            try {
                String currentKey = currentEntry.getKey();
                Object currentObject = currentEntry.getValue();
                String value = null;
                if (!(currentObject instanceof String)) {
                    //If value is non string object
                    encodedParams.append(currentKey);
                    encodedParams.append('=');
                    value = String.valueOf(currentObject);
                    encodedParams.append(value);
                } else {
                    //If value is in string format
                    encodedParams.append(currentKey);
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(currentObject.toString(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException exc) {
                LoggerUtils.log("Error while encoding params. So we are ignoring the  params with name: " + currentEntry.getKey());
                LoggerUtils.log("value: " + currentEntry.getValue());
            }
            encodedParams.append('&');
        }
        int ret = encodedParams.length();
        if (ret > 0) {
            //remove extra &
            encodedParams.delete(ret - 1, ret);
        }

        return encodedParams.toString();

    }
}
