package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

/**
 * Internal class, provides utility methods to store token and retrieve the token,
 * This token will be used by the SDK to API calls.
 */
public class
SyncMFUtils {
    private static final String className = SyncMFUtils.class.getSimpleName();

    private static String claims_Token;
    private static String reporting_Params;

    private SyncMFUtils() {

    }

    /**
     * Returns the claims token that was set via setToken(String claims_Token).
     *
     * @return String claims_Token that application wants to use for authentication with Sync server.
     */
    public static String getToken() {
        SyncLogger.getSharedInstance().logDebug(className, "Returning Token");
        return claims_Token;
    }

    /**
     * Sets the reporting parameters which are sent along with the network requests.
     * @param reportingParams
     */
    public static void setReportingParams(String reportingParams) {
        reporting_Params = reportingParams;
    }

    /**
     * returns the reporting params if they are set by the SDK consuming application.
     *
     * @return String- reporting parameters that application wants to use for Metrics tracking.
     */
    public static String getReportingParams() {
        return reporting_Params;
    }

    /**
     * Store the token into the SDK, This token will be used for authentication with Sync server.
     *
     * @param claims_Token String-Token to be used for authentication with Sync server.
     */
    public static void setToken(String claims_Token) {
        SyncMFUtils.claims_Token = claims_Token;
        SyncLogger.getSharedInstance().logDebug(className, "Token received");
    }

    /**
     * Invokes the onSuccess callback handler, This method checks for null callback handler and logs
     * warning in case callback is missing for that API and returns otherwise.
     *
     * @param callback Registered Syncv2 Callback
     * @param result   Result of the client method, For which success call back will be
     *                 invoked.
     */
    public static void invokeSuccessCallBack(SyncCallback callback, Object result, String className, String
            methodName) {
        if (callback != null) {
            callback.onSuccess(result);
        } else {
            CommonUtils.printMissingCallbackMsg(className, methodName);
        }
    }

    /**
     * Invokes the onFailure callback handler,This method checks for null callback handler and logs
     * warning in case callback is missing for that API and returns otherwise.
     *
     * @param callback Registered Syncv2 Callback
     * @param result   The OfflineObjectsException object corresponding to the failed
     *                 invocation of the client method for which failure call back is invoked.
     */
    public static void invokeFailureCallBack(SyncCallback callback, Object result, String className, String
            methodName) {
        if (callback != null) {
            callback.onFailure(result instanceof OfflineObjectsException ? ((OfflineObjectsException) result).nullifyCause() : result);
        } else {
            CommonUtils.printMissingCallbackMsg(className, methodName);
        }
    }
}
