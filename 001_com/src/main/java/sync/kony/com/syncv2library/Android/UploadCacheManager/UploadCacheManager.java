/*
 * Stores one pending upload request per sync object in the local database and replays it later.
 * persist writes an UploadCacheObject as a row. retryCachedRequests looks that row up by the
 * object's fully qualified name, records a new attempt, POSTs the stored body and query parameters
 * to the object's endpoint, and passes the parsed response to the object. It then deletes the row
 * unless the failure is one of the retryable error codes or HTTP 429. Outcomes of the retry path
 * reach callers only through completion handlers, and one shared instance is handed out through a
 * lazily loaded holder class.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

public class UploadCacheManager {

    private String TAG = this.getClass().getName();

    /**
     * Holder idiom: LazyLoader is initialized by the JVM only on the first call here, so the
     * single instance is created on demand and class-initialization rules keep that creation
     * thread-safe.
     */
    public static UploadCacheManager getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Builds one insert statement from the object's key-value pairs and runs it inside a
     * transaction; any database failure surfaces as OfflineObjectsException to the caller.
     */
    public void persist(UploadCacheObject uploadCacheObject) throws OfflineObjectsException {

        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>();
        preparedStatements.add(UploadCacheSqlQueryGenerator.
                getPreparedStatementForCreate(uploadCacheObject.
                        getUploadCacheObjectAsKeyValuePairs()));

        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatements);
    }

    /**
     * The handler gets (null, error) if the lookup or the attempt update fails, an empty map with
     * no error if nothing is cached, and otherwise the outcome of the replayed upload after the
     * cache entry has been kept or removed.
     */
    public void retryCachedRequests(final ISyncableObject syncableObject,
                                    final ICompletionHandler completionHandler) {

        UploadCacheObject cacheForSyncObject;
        try {
            cacheForSyncObject = get(syncableObject.getFullyQualifiedName());
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG,
                    "Error while getting cache entry for: " + syncableObject.getFullyQualifiedName()
                            + " with error : " + error.getMessage());
            completionHandler.completion(null, error);
            return;
        }

        if (cacheForSyncObject == null) {
            SyncLogger.getSharedInstance().logInfo(TAG,
                    "No cached requests found for object: " + syncableObject.getFullyQualifiedName());
            // An empty map rather than null tells the caller there was nothing to replay and
            // nothing failed.
            completionHandler.completion(new HashMap<String, Object>(), null);
        } else {
            try {
                // The attempt details are recorded before the network call, so an attempt is
                // counted even when the upload that follows fails.
                updateDateAndReAttemptCountForCacheObject(cacheForSyncObject);
            } catch (OfflineObjectsException error) {
                SyncLogger.getSharedInstance().logError(TAG,
                        "Error while updating cache entry for: " + syncableObject.getFullyQualifiedName()
                                + " with error : " + error.getMessage());
                completionHandler.completion(null, error);
                return;
            }

            retryUploadWithUploadCacheObject(
                    syncableObject, cacheForSyncObject, new ICacheProcessingCompletionHandler() {
                        @Override
                        public void completion(Object object, OfflineObjectsException offlineObjectsError) {

                            // On success the cache row is deleted; if that delete fails, its error
                            // replaces the null error while the response object is still passed
                            // on.
                            if (offlineObjectsError == null) {

                                SyncLogger.getSharedInstance().logError(TAG,
                                        "Cache processing successful for object: " + syncableObject.getFullyQualifiedName());

                                try {
                                    UploadCacheManager.this.remove(syncableObject.getFullyQualifiedName());
                                } catch (OfflineObjectsException e) {
                                    SyncLogger.getSharedInstance().logError(TAG,
                                            "Cache processing failed as unable to clear cache for object: " +
                                                    syncableObject.getFullyQualifiedName()
                                                    + " with error : " + e.getMessage());
                                    offlineObjectsError = e;
                                }
                                completionHandler.completion(object, offlineObjectsError);
                                return;
                            }

                            // Network failures carry userInfo copied from the NetworkException,
                            // which is expected to hold an Integer under "httpStatus"; that source
                            // is tried first.
                            Map<String, Object> userInfo = (Map<String, Object>) offlineObjectsError.getUserInfo();
                            int httpStatusCode = -1;

                            if (userInfo != null && userInfo.size() != 0) {
                                httpStatusCode = (Integer) userInfo.get("httpStatus");
                            } else if (object != null) {
                                Map<String, Object> objectAsMap = new Gson()
                                        .fromJson(object.toString(), HashMap.class);
                                if (objectAsMap != null && objectAsMap.size() != 0 && objectAsMap.containsKey("httpStatusCode")) {
                                    try {
                                        httpStatusCode = CommonUtils
                                                .convertObjectToPositiveInteger(objectAsMap.get("httpStatusCode"));
                                    } catch (NumberFormatException numberFormatExp) {
                                        // A value that cannot be converted leaves httpStatusCode
                                        // at -1, so the failure counts as non-retryable and the
                                        // entry is removed below.
                                        SyncLogger.getSharedInstance().logError(TAG, numberFormatExp.getMessage());
                                    }
                                }
                            }

                            // These errors and HTTP 429 keep the cache entry for a later retry
                            if (offlineObjectsError.getErrorCode() == 2031 ||
                                    offlineObjectsError.getErrorCode() == 2032 ||
                                    offlineObjectsError.getErrorCode() == 2044 ||
                                    httpStatusCode == 429) {
                                // The cache row is left in place so a later retryCachedRequests
                                // call replays the same request again.
                                completionHandler.completion(object, offlineObjectsError);
                                return;
                            }

                            // Any other failure is treated as final, so the entry is dropped to
                            // stop it from being replayed; the original error still goes to the
                            // caller unless the delete itself fails.
                            try {
                                UploadCacheManager.getSharedInstance().remove(syncableObject.getFullyQualifiedName());
                            } catch (OfflineObjectsException cacheUploadFailure) {
                                SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]",
                                        "Upload failed as there was an error while clearing upload cache: " +
                                                offlineObjectsError.toString());
                                completionHandler.completion(object, cacheUploadFailure);
                                return;
                            }
                            completionHandler.completion(object, offlineObjectsError);
                        }
                    }
            );
        }
    }

    /**
     * Returns null when no row matches, throws error 2913 when more than one row matches, and
     * otherwise builds the object from the columns in constructor order. String.valueOf turns a
     * missing column into the text "null".
     */
    private UploadCacheObject get(String fullyQualifiedObjectName) throws OfflineObjectsException {

        List<HashMap<String, Object>> result = KSSyncDatabaseHelper.executeSelectPreparedStatement(
                UploadCacheSqlQueryGenerator.getPreparedStatementForSelect(
                        fullyQualifiedObjectName
                )
        );

        if (result.size() == 0) {
            SyncLogger.getSharedInstance().logDebug(TAG,
                    "No cache entry for given object");
            return null;
        }

        if (result.size() > 1) {
            String errorMessage = "Duplicate entry for objectName: " + fullyQualifiedObjectName + " in upload cache";
            SyncLogger.getSharedInstance().logError(TAG, errorMessage);
            throw new OfflineObjectsException(2913,
                    "OfflineObjectsError", "Upload cache has duplicate cache entry for same sync object");
        }

        return new UploadCacheObject(
                String.valueOf(result.get(0).get("object_name")),
                String.valueOf(result.get(0).get("object_type")),
                String.valueOf(result.get(0).get("request_body")),
                String.valueOf(result.get(0).get("request_id")),
                String.valueOf(result.get(0).get("request_context"))
        );
    }

    /**
     * Deletes by object name and logs success once the statement returns without throwing.
     */
    public void remove(String fullyQualifiedObjectName) throws OfflineObjectsException {

        KSSyncDatabaseHelper.executePreparedStatement(
                UploadCacheSqlQueryGenerator
                        .getPreparedStatementForDelete(fullyQualifiedObjectName)
        );

        SyncLogger.getSharedInstance().logInfo(TAG,
                "Successfully cleared upload cache entry for the sync object: " + fullyQualifiedObjectName);
    }

    /**
     * Reuses the delete generator with null in place of an object name; database failures
     * propagate to the caller.
     */
    public void clearAll() throws OfflineObjectsException {

        KSSyncDatabaseHelper.executePreparedStatement(
                UploadCacheSqlQueryGenerator
                        .getPreparedStatementForDelete(null)
        );
    }

    /**
     * The update is keyed by the request cache id rather than the object name, so the object must
     * have come from a stored row.
     */
    public void updateDateAndReAttemptCountForCacheObject(UploadCacheObject uploadCacheObject) throws OfflineObjectsException {

        KSSyncDatabaseHelper.executeQuery(
                UploadCacheSqlQueryGenerator
                        .getQueryForUpdatingLastAttemptDetails(uploadCacheObject.getRequestCacheId())
        );

        SyncLogger.getSharedInstance().logInfo(TAG, "Successfully cleared upload cache");
    }

    /**
     * Replays one cached request and reports its outcome only through the handler, either from the
     * network callback or from the catch at the end.
     */
    private void retryUploadWithUploadCacheObject(final ISyncableObject syncableObject,
                                                  UploadCacheObject cacheObject,
                                                  final ICacheProcessingCompletionHandler completionHandler) {
        try {
            String endpointURL = syncableObject.getEndPointURLString();
            // The request cache id travels in a header, so the replay carries the same id that was
            // stored with the request.
            final HashMap<String, String> requestHeaders = new HashMap<>(4);
            requestHeaders.put("X-Http-Method-Override", "UPLOAD");
            requestHeaders.put("X-Kony-RequestCacheId", cacheObject.getRequestCacheId());

            String version = syncableObject.version();
            // The API version header is added only when the object reports a version.
            if (version != null) {
                requestHeaders.put("X-Kony-API-Version", version);
            }

            String requestBody = cacheObject.getRequestBody();

            String queryParams = cacheObject.getRequestContext();

            // The application context is passed through the network parameters for use by
            // SyncNetworkUtils.
            Map<String, Object> networkParams = new HashMap<>(2);
            networkParams.put("context",
                    KSApplicationObject.getInstance().getApplicationContext());


            // The TypeToken captures the generic map type so that Gson builds a HashMap<String,
            // Object> from the stored request context.
            Type mapType = new TypeToken<HashMap<String, Object>>() {
            }.getType();

            HashMap<String, Object> queryParamsAsMap =
                    new Gson().fromJson(queryParams, mapType);

            // The stored context is a JSON object whose "queryParams" member is passed as the
            // query parameter map for the POST.
            SyncNetworkUtils.POST(endpointURL, requestHeaders, (Map) queryParamsAsMap.get("queryParams"), requestBody, new INetworkSyncCallback() {

                            @Override
                            public void onNetworkResponseReceived(String networkResponse,
                                                                  NetworkException networkException) {

                        try {

                            // A non-empty response is processed and reported as success, with its
                            // "uploadBatchErrors" under "cacheUploadErrors" (null if absent). An
                            // empty response becomes error 2476.
                            if (networkException == null) {
                                if (!CommonUtils.isNullOrEmptyString(networkResponse)) {

                                    Map<String, Object> parsedResponse = RequestResponseUtils.getResponseDictionaryFormResponse(syncableObject, networkResponse);

                                    processParsedUploadResponse(syncableObject, parsedResponse);

                                    final List uploadResError = (List) parsedResponse.get("uploadBatchErrors");
                                    completionHandler.completion(new HashMap<String, Object>() {{
                                        put("cacheUploadErrors", uploadResError);
                                    }}, null);
                                } else {

                                    SyncLogger.getSharedInstance().logError(TAG, "Upload cache response validation failed ");
                                    OfflineObjectsException noResponseException = new OfflineObjectsException(2476,
                                            "OfflineObjectsError", "Pending sync requests failed with an error");
                                    completionHandler.completion(networkResponse, noResponseException);
                                }
                            } else {
                                // The network error is wrapped with its code, domain, message and
                                // cause, and its userInfo is copied so the retry logic can read
                                // the HTTP status.
                                OfflineObjectsException offlineObjectsException = new OfflineObjectsException(networkException.getErrorCode(),
                                        networkException.getDomain(),
                                        networkException.getMessage(),
                                        networkException);
                                offlineObjectsException.setUserInfo(networkException.getUserInfo());
                                completionHandler.completion(networkResponse, offlineObjectsException);
                            }
                        } catch (OfflineObjectsException error) {
                            // Parsing or processing failures are reported together with the raw
                            // response text.
                            completionHandler.completion(networkResponse, error);
                        }
                    }
                }, networkParams
            );
        }
        catch (OfflineObjectsException exception) {
            // Catches failures thrown before the request is issued, such as from reading the
            // endpoint URL; the handler then receives a null object.
            completionHandler.completion(null, exception);
        }
    }

    /**
     * Extracts the data objects and metadata from the parsed response. A value of the wrong type
     * raises ClassCastException, which is wrapped as error 2473.
     */
    private void processParsedUploadResponse(ISyncableObject syncableObject, Map<String, Object> parsedResponse)
            throws OfflineObjectsException {
        List syncObjects;
        UploadResponseMetadata uploadResponseMetadata;
        try {
            syncObjects = (List) parsedResponse.get("dataObjects");
            uploadResponseMetadata = (UploadResponseMetadata) parsedResponse.get("metadataObject");
        } catch (RuntimeException exception) {
            SyncLogger.getSharedInstance().logError(TAG, exception.toString());
            throw new OfflineObjectsException(2473, "OfflineObjectsError",
                    String.format("%s: %s", "Sync upload failed with an error", "Error while retrieving objects from parsed upload response " + exception.getMessage()), exception);
        }

        // Errors found in the metadata are raised here, before any objects are handed to the sync
        // object.
        MetadataUtils.checkForErrorsInMetadata(uploadResponseMetadata);

        // onObjectsUpload runs before persistUpdatesFromUploadResponse, so the objects are applied
        // first and then written.
        syncableObject.onObjectsUpload(syncObjects, uploadResponseMetadata);

        syncableObject.persistUpdatesFromUploadResponse();
    }

    /**
     * Internal callback with the same (result, error) shape used between
     * retryUploadWithUploadCacheObject and retryCachedRequests.
     */
    private interface ICacheProcessingCompletionHandler {
        void completion(Object object, OfflineObjectsException offlineObjectsException);
    }

    private static class LazyLoader {
        private static final UploadCacheManager INSTANCE = new UploadCacheManager();
    }
}
