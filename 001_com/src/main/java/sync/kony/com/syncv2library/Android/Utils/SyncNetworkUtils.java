/*
 * Wraps the SDK network utility for sync calls. POST and GET first merge fixed headers with the
 * caller's headers: a method override, a JSON content type, reporting params and the auth token.
 * They then pass the request to the SDK along with an adapter callback. When a response arrives,
 * the adapter turns the raw response map into either the body string or a NetworkException with an
 * offline-objects error code. It checks message integrity first and the server's opstatus second,
 * then calls the sync callback. checkErrorCode is a separate helper that turns an error code and
 * message pair into a thrown exception.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public final class SyncNetworkUtils {
    /**
     * @param header
     * @return the consolidated header
     */
    private static HashMap<String, String> getConsolidatedHeaders(HashMap<String, String> header) {

        // Starts from a fresh map so the caller's map is not changed; the caller's entries are
        // merged last, so any caller entry with the same key replaces the default set here.
        HashMap<String, String> headers = new HashMap<>();
        // This override header is set for both POST and GET requests built by this class.
        headers.put("X-Http-Method-Override", "GET");
        /**
         * Sending Content-Type header with application/json value
         */
        headers.put("Content-Type", "application/json");

        // retrieving the reporting params from SDK
        String reportingParams = SyncMFUtils.getReportingParams();
        // When the SDK has no reporting params, the header is left out and only a warning is
        // logged.
        if (CommonUtils.isNullOrEmptyString(reportingParams))
            SyncLogger.getSharedInstance().logWarning(SyncNetworkUtils.class.getName(), "ReportingParams are either null or empty");
        else
            headers.put("X-Kony-ReportingParams", reportingParams);

        // retrieving token from SDK
        String token = SyncMFUtils.getToken();
        SyncLogger.getSharedInstance().logDebug("SyncNetworkUtils", "Setting token for RequestHeader");
        // The token is put without a null or empty check, unlike the reporting params.
        headers.put("X-Kony-Authorization", token);

        // HashMap.putAll needs a non-null map, so header must not be null for POST or GET.
        headers.putAll(header);
        return headers;
    }

    /**
     * This method is for handling the POST calls.
     *
     * @param url
     * @param header
     * @param params
     * @param body
     * @param callback
     */
    public static void POST(String url, HashMap<String, String> header, Map<String, String> params,
                            String body, INetworkSyncCallback callback, Map<String, Object> others) {
        // Headers are consolidated on each call, so the token and reporting params are read fresh
        // from the SDK for every request.
        HashMap<String, String> newHeader = getConsolidatedHeaders(header);
        // The body is sent as JSON, and the sync callback is reached only through the adapter from
        // getNetworkCallbackHandler.
        KNYNetworkUtility.POST(url, params, newHeader,
                KNYRequestContentType.KNYRequestContentTypeJSON, body,
                getNetworkCallbackHandler(callback), others);

    }

    /**
     * This method is for handling the GET calls.
     *
     * @param url
     * @param header
     * @param params
     * @param callback
     */
    public static void GET(String url, HashMap<String, String> header, Map<String, String> params,
                           INetworkSyncCallback callback, Map<String, Object> others) {


        HashMap<String, String> newHeader = getConsolidatedHeaders(header);
        // GET takes no body or content-type argument, but the consolidated headers still carry
        // Content-Type application/json.
        KNYNetworkUtility.GET(url, params, newHeader,
                getNetworkCallbackHandler(callback), others);
    }

    /**
     * returns the network callback handler calls the newtork response received method
     *
     * @param networkCallback
     * @return
     */
    private static INetworkCallback getNetworkCallbackHandler(final INetworkSyncCallback networkCallback) {
        // Each branch below ends in exactly one call to the sync callback: either with the body
        // string and a possibly null exception, or with null and an exception.
        INetworkCallback internalCallback = new INetworkCallback() {

            @Override
            public void onNetworkResponseReceived(HashMap responseMap, NetworkException networkException) {
                if (networkException == null) {
                    if (responseMap != null) {
                        // The raw HTTP response is read from the map under the httpResponse key;
                        // if that entry is missing, error 2037 is reported.
                        KNYHttpResponse httpResponse = (KNYHttpResponse) responseMap.get("httpResponse");
                        String responseInString = null;
                        NetworkException networkEx = null;

                        if (httpResponse != null) {

                            byte[] data = httpResponse.getBody();

                            if (data != null) {
                                // The bytes are decoded with the platform default charset; a null
                                // body leaves responseInString null.
                                responseInString = new String(data);
                                SyncLogger.getSharedInstance().logDebug("SyncNetworkUtils",
                                        "Response body of network call : " + responseInString);
                            }
                        } else {
                            String error = "No response object sent from server.";
                            SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), error);
                            networkCallback.onNetworkResponseReceived(null,
                                    new NetworkException(
                                            2037,
                                            "OfflineObjectsError",
                                            "Network response is either null or invalid JSON"));
                            // Returning here skips the integrity and opstatus checks and keeps the
                            // sync callback from being called a second time.
                            return;
                        }
                        // The status is read from the map under IntegrityStatus and rebuilt from
                        // its value, so the map must hold this entry whenever an httpResponse is
                        // present.
                        KNYIntegrityCheckStatus integrityCheckStatus = KNYIntegrityCheckStatus.valueOf((
                                (KNYIntegrityCheckStatus) responseMap
                                        .get("IntegrityStatus")).getKNYIntegrityCheckStatusValue());
                        // Integrity is checked before opstatus; when it fails, the body is never
                        // parsed and error 2043 is reported instead.
                        if (isMessageIntegrityPreserved(integrityCheckStatus)) {
                            try {
                                // A false result becomes error 2038, while exceptions thrown
                                // during validation (2037 or 2044) are passed on as they are.
                                if (!validateOpStatus(responseInString))
                                    networkEx = new NetworkException(
                                            2038,
                                            "OfflineObjectsError",
                                            "Server responded with error opstatus");
                            } catch (NetworkException e) {
                                networkEx = e;
                            }
                        } else {
                            String message = "HTTP message integrity check failed.";
                            SyncLogger.getSharedInstance().logError("SyncNetworkUtils", message);
                            networkEx = new NetworkException(
                                    2043,
                                    "OfflineObjectsError",
                                    "HTTP message integrity check failed.");
                        }
                        // The body string is forwarded even when networkEx is set, so the sync
                        // callback receives both the server text and the error.
                        networkCallback.onNetworkResponseReceived(responseInString, networkEx);
                    } else {
                        String message = "No response dictionary sent from server.";
                        SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), message);
                        networkCallback.onNetworkResponseReceived(null,
                                new NetworkException(
                                        2037,
                                        "OfflineObjectsError",
                                        "Network response is either null or invalid JSON"));
                    }
                } else {
                    // The transport error is kept unless the response shows HTTP status 504, in
                    // which case it is replaced by error 2031.
                    NetworkException ex = networkException;
                    if (responseMap != null) {
                        KNYHttpResponse httpResponse = (KNYHttpResponse) responseMap.get("httpResponse");
                        if (httpResponse != null) {
                            if(httpResponse.getStatusCode()==504) {
                                ex = new NetworkException(
                                        2031,
                                        "OfflineObjectsError",
                                        "Network call failed due to connection timeout");
                            }

                            // The HTTP status and the body text are attached as user info to
                            // whichever exception will be reported, the original one or the 504
                            // replacement.
                            HashMap<String, Object> userData = new HashMap<>();
                            userData.put("httpStatus", httpResponse.getStatusCode());
                            byte[] responseBody = httpResponse.getBody();
                            if (responseBody != null)
                                userData.put("userInfo", new String(responseBody));
                            ex.setUserInfo(userData);
                        }
                    }
                    // Failures always report a null body string; the server text is reachable only
                    // through the exception's user info, and only when an httpResponse was
                    // present.
                    networkCallback.onNetworkResponseReceived(null, ex);
                }
            }
        };
        return internalCallback;
    }


    /**
     * Validates the opstatus received in the reponse.
     *
     * @param responseInString
     * @return true - if server responded with 0 or in the range 500100 - 500200
     * else it will return false indicating the caller that server has sent an
     * error response.
     * @throws NetworkException - returns NetworkException if there is an internal error
     */
    private static boolean validateOpStatus(String responseInString) throws NetworkException {
        try {
            // Text that is not a valid JSON object raises JSONException, which is caught below and
            // reported as error 2037 with the original cause attached.
            JSONObject jsonResponse = new JSONObject(responseInString);
            if (jsonResponse.has("opstatus")) {
                int opstatus = jsonResponse.getInt("opstatus");
                SyncLogger.getSharedInstance().logInfo(SyncNetworkUtils.class.getName(), ("Server responded with opstatus:  " + opstatus));
                // For example, 0 and 500150 pass, while 500201 and 500210 fail.
                boolean opstatusCheckResult = (opstatus == 0) || (opstatus >= 500100 && opstatus <= 500200);
                if (!opstatusCheckResult) {
                    // Among failing values only 500210 throws (error 2044); any other failing
                    // value returns false, and the caller maps that to error 2038.
                    if (opstatus == 500210) {
                        String msg = "The upload request is already in progress";
                        throw new NetworkException(
                                2044,
                                "OfflineObjectsError",
                                msg);
                    }
                }
                return opstatusCheckResult;
            } else {
                String error = "Server response doesn't contain the key opstatus.";
                SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), error);
                // This NetworkException is not matched by the catch clause below, so it leaves the
                // method unchanged.
                throw new NetworkException(
                        2037,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Network response is either null or invalid JSON",
                                "opstatus key missing in response"));
            }
        } catch (NullPointerException | JSONException e) {
            String error = "Error in converting response to JSON object.";
            SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), error);
            throw new NetworkException(
                    2037,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Network response is either null or invalid JSON",
                            "Error occurred while retrieving opstatus: " + e.toString()),
                    e);
        }
    }

    /**
     * Only an explicit failed status counts as broken; any other value, including null, is treated
     * as preserved.
     */
    private static Boolean isMessageIntegrityPreserved(KNYIntegrityCheckStatus integrityStatus) {

        //TODO:- check for success check status.
        if (integrityStatus == KNYIntegrityCheckStatus.failed)
            return false;
        return true;

    }

    /**
     * checks whether the given error dictionary is valid one or not. If it is
     * valid error dictionary then NetworkException will be returned.
     *
     * @param errorCode  - will be 0 for valid error else valid error code
     * @param errMessage -
     * @throws NetworkException - thrown only when there is a valid error object.
     */
    public static void checkErrorCode(int errorCode, String errMessage) throws NetworkException {
        // Either a non-zero code or a non-empty message is enough to throw: (0, null) and (0, "")
        // return normally, (0, "x") throws with code 0, and (5, null) throws with code 5.
        if ((errorCode != 0) || (errMessage != null && (errMessage.length() > 0)))
            throw new NetworkException(errorCode, "OfflineObjectsError",
                    errMessage, null);
    }

}
