/*
 * Static helpers for the network layer. They turn a map into a URL query string, validate option
 * maps, query values and host names, and build multipart boundary bytes. Other helpers pass a
 * result to a callback only when one is present and wrap exceptions as NetworkException with code
 * 2030 and domain "SDKCommonsDomain". A process-wide Context is held here; setApplicationContext
 * must run before isTablet, which dereferences it. Warnings and errors go through the
 * KNYLoggerUtility shared instance.
 */
package com.wellato.sdkcommons.Network;

import android.content.Context;
import android.content.res.Configuration;

import com.wellato.logger.Constants.GlobalRequestParamType;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class KNYNetworkHelper {

    /**
     * Static and shared by all callers; null until setApplicationContext is called, and later
     * calls replace it.
     */
    private static Context context;

    /**
     * Used with matches(), so a whole host label must be letters, digits or hyphens. An empty
     * label or one containing an underscore fails.
     */
    private static Pattern domainNamePattern = Pattern.compile("[a-zA-Z0-9\\-]+");

    /**
     * Produces "k=v&k=v" in the map's iteration order. String values are URL-encoded as UTF-8, so
     * a space becomes '+'. Other values are appended through String.valueOf without encoding, so
     * null becomes "null". Keys are never encoded. For example, an ordered map {"q":"a b","n":5}
     * gives "q=a+b&n=5".
     */
    public static String getEncodedStringFromDictionary(Map<String, Object> queryParamDict) throws NetworkException {
        StringBuilder strBuilder = new StringBuilder("");
        Object aValue;
        String aKey;
        for (Map.Entry<String, Object> anEntry : queryParamDict.entrySet()) {
            try {
                aKey = anEntry.getKey();
                aValue = anEntry.getValue();
                if (!(aValue instanceof String)) {
                    strBuilder.append(aKey);
                    strBuilder.append('=');
                    strBuilder.append(String.valueOf(aValue));
                } else {
                    strBuilder.append(aKey);
                    strBuilder.append('=');
                    strBuilder.append(URLEncoder.encode(aValue.toString(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                KNYLoggerUtility.getSharedInstance().logWarning("Error while encoding params. So we are ignoring the  params with name: " + anEntry.getKey());
                KNYLoggerUtility.getSharedInstance().logDebug("value: " + anEntry.getValue());
                // The first value that fails to encode aborts the whole string instead of skipping
                // that entry.
                throw new NetworkException(2030,"SDKCommonsDomain","Error while encoding string from dictionary.",null);
            }
            strBuilder.append('&');
        }

        // Drops the '&' added after the last entry; an empty map yields "".
        int strLength = strBuilder.length();
        if (strLength > 0) {
            strBuilder.delete(strLength - 1, strLength);
        }

        return strBuilder.toString();
    }

    public static synchronized String generateRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only the type is checked, and only when the key is present. A missing key passes, while a
     * null value is not a Boolean and throws.
     */
    public static void validateOptions(Map aDictionary) throws NetworkException {
        if (aDictionary.containsKey(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY)) {
            if (!(aDictionary.get(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY) instanceof Boolean)) {
                KNYLoggerUtility.getSharedInstance().logError("Integrity flag 'enableIntegrity' should be a valid Boolean data type.");
                throw new NetworkException(2030,"SDKCommonsDomain","Integrity flag 'enableIntegrity' should be a valid Boolean data type.",null);
            }
        }
    }

    /**
     * Response and error go to the callback in a single call; with no callback the result is
     * dropped after a warning.
     */
    public static void checkAndInvokeNetworkCallback(INetworkCallback aNetworkCallback, HashMap aResHashMap, NetworkException anError) {
        if (aNetworkCallback != null) {
            aNetworkCallback.onNetworkResponseReceived(aResHashMap, anError);
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning("Callback not provided.");
        }
    }

    public static NetworkException convertToNetworkException(Exception exception) {
        NetworkException networkException = new NetworkException(2030, "SDKCommonsDomain", exception.getMessage(), exception);
        return networkException;
    }

    /**
     * Only values are checked, and the loop returns false at the first value that fails
     * isValidString; an empty map returns true.
     */
    public static boolean validateQueryParams(Map<String, String> aValueMap) {
        String value;
        for (String key : aValueMap.keySet()) {
            value = aValueMap.get(key);
            if (!KNYCommonUtility.isValidString(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The delimiter placed before each multipart part, e.g. "abc" gives CRLF "--abc" CRLF.
     * getBytes uses the platform default charset.
     */
    public static byte[] getFormattedDataForBoundaryCondition(String theBoundaryConditionValue) {
        return String.format("\r\n--%s\r\n", theBoundaryConditionValue).getBytes();
    }

    /**
     * The closing delimiter, e.g. CRLF "--abc--", with no trailing CRLF.
     */
    public static byte[] getFormattedDataForBoundaryConditionForBodyEnding(String theBoundaryConditionValue) {
        return String.format("\r\n--%s--", theBoundaryConditionValue).getBytes();
    }

    public static void setApplicationContext(Context context) {
        KNYNetworkHelper.context = context;
    }

    public static Context getApplicationContext() {
        return KNYNetworkHelper.context;
    }

    /**
     * Removes one leading "*." and then needs at least two dot-separated labels matching
     * domainNamePattern. "*.a.b" becomes "a.b", which is valid; "localhost" has one label and
     * fails. split drops trailing empty strings, so "a.b." still passes. A null name throws.
     */
    public static boolean isHostNameValidWithRegexPrefix(String hostName) {
        hostName = hostName.startsWith("*.") ? hostName.substring(2) : hostName;
        String[] components = hostName.split("\\.");
        if (components.length <= 1) {
            return false;
        }

        for (String component : components) {
            if (!domainNamePattern.matcher(component).matches()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Masks screenLayout down to its size bits; large and xlarge count as tablet. This throws if
     * setApplicationContext was never called.
     */
    public static boolean isTablet(){
        int screenSize = KNYNetworkHelper.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The match against the enum constant names is exact and case-sensitive, and a null argument
     * throws.
     */
    public static boolean isValidGlobalRequestParamType(String paramType) {
        return (paramType.equals(GlobalRequestParamType.headers.name())
                || paramType.equals(GlobalRequestParamType.queryparams.name()));
    }
}
