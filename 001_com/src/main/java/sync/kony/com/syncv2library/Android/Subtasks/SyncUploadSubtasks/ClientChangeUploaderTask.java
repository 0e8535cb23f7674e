/*
 * Builds one upload batch of local changes for a syncable object, posts it, and hands the parsed
 * server reply to later tasks through outputContext. execute reads SyncObject, uploadBatchParams
 * and syncOptions from inputContext and asks the object for a request. It then trims or checks the
 * records against uploadBatchSize to set hasMoreRecords, and either calls uploadDataForObject or
 * fills outputContext with empty results. uploadDataForObject may first save the request in the
 * upload cache, then POSTs it; its callback records timings, parses the reply through
 * setOutputContextFromDictionary, and either ends the task or raises an error. The uploadStats
 * SyncBatch is shared by all these steps and collects the counts and timings for the batch.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.DelegateTaskCommand;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheObject;
import sync.kony.com.syncv2library.Android.Utils.BatchingUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class ClientChangeUploaderTask  extends Task {
    /**
     * These fields are set at the start of execute and read again by the network callback and the
     * stats helpers, so execute must run before either of them.
     */
    private ISyncableObject syncObject;
    /**
     * A new one is made on each execute; it collects the record count, batch number and the
     * request, network and parse timings, and is passed on as uploadStats.
     */
    private SyncBatch uploadStats;
    private UploadBatchParams uploadBatchParams;

        public ClientChangeUploaderTask() {
            super("ClientChangeUploaderTask");
        }

        @Override
        public void validateInput() throws InvalidTaskInputException {
            // Only the sync object is checked here; uploadBatchParams and syncOptions are cast in
            // execute without checks, and a missing one throws a NullPointerException that ends in
            // the RuntimeException handler.
            if ((ISyncableObject) inputContext.get("SyncObject") == null)
                throw new InvalidTaskInputException(new TaskException(getName(), getID(), 2906, "OfflineObjectsError"));

        }

        @Override
        public void execute() {
            try {
                // This timer covers request creation, including chunking and turning the body into
                // a string.
                long uploadRequestCreationStartTime = System.currentTimeMillis();
                SyncLogger.getSharedInstance().logPerformance("CreateUploadRequest", "Started");
                uploadStats = new SyncBatch();
                syncObject = (ISyncableObject) inputContext.get("SyncObject");
                uploadBatchParams = (UploadBatchParams) inputContext.get("uploadBatchParams");
                Map<String,Object> syncOptions = (Map<String,Object>) inputContext.get("syncOptions");
                // uploadBatchSize must be present in syncOptions as an Integer; unboxing a missing
                // value throws and is wrapped as an upload error below.
                uploadBatchParams.setUploadBatchSize((int) syncOptions.get("uploadBatchSize"));
                // Set number of free slots in current batch
                boolean isOneToManyRelationshipExistForHierarchicalObject = MetadataUtils.doesHierarchyExistInSyncableObject(syncObject);
                if (isOneToManyRelationshipExistForHierarchicalObject) {
                    // For objects with a one-to-many hierarchy the whole batch starts as free
                    // slots before createUploadRequest runs.
                    uploadBatchParams.setNumberOfFreeSlotsInCurrentBatch((int) syncOptions.get("uploadBatchSize"));
                }

                // The returned dictionary is read below for requestBody (a JSONObject holding
                // records), requestHeader, queryParams, url and areThereChangesToUpload.
                HashMap<String, Object> uploadRequestDictionary = syncObject.createUploadRequest(uploadStats, uploadBatchParams, inputContext);
                boolean areThereChangesToUpload = false;

                // Only on the first batch does a false areThereChangesToUpload skip the record
                // checks: hasMoreRecords becomes false and the body stays a JSONObject, since no
                // upload follows. On later batches the records are checked even when the flag is
                // false.
                if (uploadBatchParams.getUploadBatchNumber() == Constants.DEFAULT_BATCH_NUMBER
                        && uploadRequestDictionary.get("areThereChangesToUpload").equals(areThereChangesToUpload)) {
                    outputContext.put("hasMoreRecords", areThereChangesToUpload);
                } else {
                    JSONObject requestParams = (JSONObject) uploadRequestDictionary.get("requestBody");
                    // A missing records key throws a JSONException, which is handled below.
                    JSONArray records =(JSONArray) requestParams.get("records");
                    if (isOneToManyRelationshipExistForHierarchicalObject) {
                        // Hierarchical objects are not chunked here. With passCount 0, an empty
                        // batch also clears areThereChangesToUpload so no request is sent, and a
                        // short batch (e.g. 30 of 50) is the last one. Every other case, including
                        // any nonzero passCount, reports more records.
                        if (records.length() == 0 && uploadBatchParams.getHierarchyContext().getPassCount() == 0) {
                            outputContext.put("hasMoreRecords", false);
                            uploadRequestDictionary.put("areThereChangesToUpload", false);
                        }
                        else if (records.length() < uploadBatchParams.getUploadBatchSize() && uploadBatchParams.getHierarchyContext().getPassCount() == 0) {
                            outputContext.put("hasMoreRecords", false);
                        }
                        else outputContext.put("hasMoreRecords", true);
                    } else {
                        // For flat objects the records are cut down to uploadBatchSize, and the
                        // body is rewritten to carry only this chunk.
                        JSONArray chunkedRecords = BatchingUtils.chunkUploadPayloadToBatchSize(records,(int) syncOptions.get("uploadBatchSize"));
                        requestParams.put("records",chunkedRecords);
                        if (chunkedRecords.length() == 0) {
                            // A later batch found nothing left to upload (what remained belongs to other objects or is deferred)
                            outputContext.put("hasMoreRecords", false);
                            uploadRequestDictionary.put("areThereChangesToUpload", false);
                        } else {
                         // We get the last processed record
                        JSONObject mogoDBRecordLastProcessed = (JSONObject) (chunkedRecords.get(chunkedRecords.length()-1));
                        // From the record JSON we get the row sequence number of last processed record
                        JSONObject metadata = (JSONObject) mogoDBRecordLastProcessed.get("_metadata");
                        // The rowId of the chunk's last record becomes lastRSNOfPreviousBatch,
                        // which is compared below with the payload's last RSN and passed on inside
                        // uploadBatchParams.
                        int rowSequenceNumber = (int) metadata.get("rowId");
                        // Set the `rsn` value as part of batch construction
                        uploadBatchParams.setLastRSNOfPreviousBatch(rowSequenceNumber);
                        // Both tests must hold for another batch. With a size of 50, a full chunk
                        // ending at rowId 50 while the payload's last RSN is 120 gives true; a
                        // full chunk ending at 120, or a chunk of 20, gives false.
                        if (chunkedRecords.length() == (int) syncOptions.get("uploadBatchSize") && (uploadBatchParams.getLastRSNOfPreviousBatch() != uploadBatchParams.getLastRSNOfUploadPayload())) {
                            // The batch is full and the payload has records beyond it
                            outputContext.put("hasMoreRecords", true);
                        }
                        else{
                            outputContext.put("hasMoreRecords", false);
                        }
                        }
                    }
                    // Passing it for next Batch number computation
                    outputContext.put("uploadBatchParams", uploadBatchParams);

                    // This counts the records actually sent, so for flat objects it is the chunk
                    // size, not the size of the original payload.
                    StatsUtils.setNumberOfRecordsForGivenStats(uploadStats, ((JSONArray) (requestParams.get("records"))).length());
                    // The body is stored as a String because uploadDataForObject and the upload
                    // cache take the serialized text.
                    uploadRequestDictionary.put("requestBody", String.valueOf(requestParams));
                }

                long elapsedTime = KNYPerformanceUtils.getElapsedTime(uploadRequestCreationStartTime);
                SyncLogger.getSharedInstance().logPerformance("CreateUploadRequest", elapsedTime + " ms");
                StatsUtils.setRequestCreationTime(uploadStats, elapsedTime);
                // The timing and batch number are set before the start event so that listeners
                // receive them.
                StatsUtils.setBatchNumberForGivenBatch(uploadStats, uploadBatchParams.getUploadBatchNumber());
                SyncUtils.postUploadStartEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.Started, uploadStats);
                // The flag may have been set to false above for empty hierarchical or chunked
                // batches.
                if ((boolean) uploadRequestDictionary.get("areThereChangesToUpload")) {
                    uploadDataForObject(syncObject, (HashMap<String, String>) uploadRequestDictionary.get("requestHeader"), (String) uploadRequestDictionary.get("requestBody"), (HashMap<String, String>) uploadRequestDictionary.get("queryParams"), (String) uploadRequestDictionary.get("url"));
                } else { //lets not make upload call if no changes exists
                    // These are the same keys a parsed response fills in, given empty values here,
                    // so they are present even when no request is sent.
                    outputContext.put("DelegateTaskCommand", DelegateTaskCommand.DataUpload);
                    outputContext.put("dataObjects", new ArrayList<>(0));
                    outputContext.put("uploadBatchErrors", new ArrayList<>(0));
                    outputContext.put("uploadResponseMetadata", new UploadResponseMetadata());
                    outputContext.put("uploadFailedObjects", new ArrayList<>(0));
                    outputContext.put("uploadStats", uploadStats);
                    // With nothing to send, batch number 1 ends normally; any other batch number
                    // appends the batch stats to the session stats and marks the task Errored.
                    if (uploadStats.getBatchNumber() == 1)
                        setState(TaskState.Ended);
                    else{
                        populateOutputContextWithStatsForFailedBatch();
                        setState(TaskState.Errored);
                    }
                }
                // This event is posted whether the upload call was made or skipped.
                SyncUtils.postUploadProgressEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.InProgress, uploadStats);
            } catch (OfflineObjectsException error) {
                SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:execute]", "Error while uploading object: " + syncObject.getFullyQualifiedName());
                raiseError(error);
            } catch (JSONException | RuntimeException error) {
                SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:execute]", "Error while modifying requestParams: "
                        + error.getMessage());
                raiseError(new OfflineObjectsException(2473,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Sync upload failed with an error", error.getMessage()),
                        error));
            }

        }

    /**
     * Sends one prepared batch. The task's final state is set from the network callback, not by
     * this method returning.
     */
    private void uploadDataForObject(ISyncableObject offlineObject, HashMap<String, String> requestHeader, String requestBody
            , HashMap<String, String> requestParams, String url)
            throws OfflineObjectsException
    {
        final long uploadNetworkDurationStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("UploadNetworkTime", "Started");
        // The network config carries only the context taken from inputContext.
        Map<String, Object> postNetworkConfig = new HashMap<>(2);
        postNetworkConfig.put("context",inputContext.get("context"));

        // Cache the request with a unique request cache id before uploading
        boolean enableCachingForObject = SetupManager.getSharedInstance().isUploadCacheEnabledForSyncObject(offlineObject);
        // When caching is on, the request gets a fresh UUID header and is saved with its body,
        // query params and headers before the POST, so a copy exists while the request is in
        // flight.
        if(enableCachingForObject){
            String requestCacheId = CommonUtils.generateUniqueUUIDString();
            requestHeader.put("X-Kony-RequestCacheId", requestCacheId);
            HashMap<String, Object> jsonObject = new HashMap<>();
            jsonObject.put("queryParams",requestParams);
            jsonObject.put("requestHeader",requestHeader);

            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new Gson();
            // serializeNulls keeps null header or query values as JSON nulls instead of dropping
            // them.
            gson = new GsonBuilder().serializeNulls().create();
            String requestParamsHeaders = gson.toJson(jsonObject,type);
            UploadCacheManager.getSharedInstance().persist(new UploadCacheObject(offlineObject,requestBody,requestCacheId,requestParamsHeaders));
        }
        SyncNetworkUtils.POST(url, requestHeader, requestParams, requestBody, new INetworkSyncCallback() {
            @Override
            public void onNetworkResponseReceived(String response, NetworkException error) {
                OfflineObjectsException uploadError = null;
                Map<String,Object> responseDictionary = null;
                try {
                    // Network time is recorded for every response, including errors.
                    long elapsedTime = KNYPerformanceUtils.getElapsedTime(uploadNetworkDurationStartTime);
                    SyncLogger.getSharedInstance().logPerformance("UploadNetworkTime", elapsedTime + " ms");
                    StatsUtils.setNetworkDurationTime(uploadStats, elapsedTime);
                    // Error code 2043 is raised at once: no batch stats are added and the cached
                    // request is not removed.
                    if(error != null && error.getErrorCode() == 2043)
                    {
                        raiseUploadError(error);
                        return;
                    }
                    long responseParsingStartTime = System.currentTimeMillis();
                    // Parsing happens only for a valid response with a non-empty body; otherwise
                    // responseDictionary stays null.
                    if (CommonUtils.isValidResponseReceived(error) && !CommonUtils.isNullOrEmptyString(response)) {
                        responseDictionary = RequestResponseUtils.getResponseDictionaryFormResponse(offlineObject, response);
                        setOutputContextFromDictionary(responseDictionary, responseParsingStartTime);
                    }
                } catch (OfflineObjectsException e) {
                    // A parse failure is kept because it decides which error is raised and whether
                    // the cache is cleared.
                    uploadError = e;
                }
                // Success needs both no network error and no parse error; the cache entry is left
                // in place on this path.
                if (error == null && uploadError == null) {
                    setState(TaskState.Ended);
                } else {
                    // Set output context for upload stats
                    setOutputContextForUploadStats();
                    // Populate output context with failed batch stats
                    populateOutputContextWithStatsForFailedBatch();
                    // By Java precedence this reads (dictionary has uploadBatchErrors and parsing
                    // failed) or no network error. Success was handled above, so no network error
                    // here means a parse error; this branch clears the cache and raises that parse
                    // error.
                    if (responseDictionary != null && responseDictionary.get("uploadBatchErrors") != null && uploadError != null || error == null) {
                        try {
                            if(enableCachingForObject){
                                UploadCacheManager.getSharedInstance().remove(offlineObject.getFullyQualifiedName());
                            }
                        } catch (OfflineObjectsException e) {
                            // A failure to clear the cache is raised instead of the upload error.
                            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]", "Upload failed as there was an error while clearing upload cache: "
                                    + e.toString());
                            raiseUploadError(e);

                            return;
                        }
                        raiseUploadError(uploadError);
                    } else {
                        // Only a network error reaches this branch. The cached request is removed
                        // unless the code is 2031 or 2032, in which case it is kept.
                        if(enableCachingForObject && error.getErrorCode() != 2031
                                && error.getErrorCode() != 2032)
                        {
                            try {
                                UploadCacheManager.getSharedInstance().remove(offlineObject.getFullyQualifiedName());
                            } catch (OfflineObjectsException e) {
                                SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]", "Upload failed as there was an error while clearing upload cache: "
                                        + e.toString());
                                raiseUploadError(e);

                                return;
                            }
                        }
                        raiseUploadError(error);
                    }
                }
            }
        }, postNetworkConfig);
    }

    /**
     * This writes nothing to outputContext: it stamps the batch number and appends uploadStats to
     * the session Stats from inputContext, if there are any.
     */
    private void populateOutputContextWithStatsForFailedBatch() {
        StatsUtils.setBatchNumberForGivenBatch(uploadStats, uploadBatchParams.getUploadBatchNumber());
        Stats stats = (Stats) inputContext.get("syncStats");
        if (stats != null) stats.getSyncStats().addUploadBatchStats(uploadStats);
    }

    /**
     * Copies the parsed reply's dataObjects, uploadBatchErrors and metadataObject into
     * outputContext and sets areThereChangesToUpload to true. A failed cast is rethrown with code
     * 2473, and the finally block records parse time whether or not extraction succeeded.
     */
    private void setOutputContextFromDictionary(Map<String, Object> responseDictionary, long startTime) throws OfflineObjectsException {
        List<ISyncableObject> dataObjects;
        List uploadBatchError;
        UploadResponseMetadata uploadResponseMetadata;
        try {
            dataObjects = (List<ISyncableObject>) responseDictionary.get("dataObjects");
            uploadBatchError = (List) responseDictionary.get("uploadBatchErrors");
            uploadResponseMetadata = (UploadResponseMetadata) responseDictionary.get("metadataObject");
        }
        catch (RuntimeException e){
                SyncLogger.getSharedInstance().logError(getName(), e.toString());
                throw new OfflineObjectsException(2473,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Sync upload failed with an error", "Error while retreiving objects from parsed upload response " + e.getMessage()),
                        e);
        } finally {
            long elapsedTime = KNYPerformanceUtils.getElapsedTime(startTime);
            SyncLogger.getSharedInstance().logPerformance("ParsingUploadResponse", elapsedTime + " ms");
            StatsUtils.setResponseParsingTimeForGivenBatch(uploadStats, elapsedTime);
        }
        outputContext.put("uploadResponseMetadata", uploadResponseMetadata);
        outputContext.put("dataObjects", dataObjects);
        outputContext.put("uploadBatchErrors", uploadBatchError);
        outputContext.put("DelegateTaskCommand", DelegateTaskCommand.DataUpload);
        outputContext.put("areThereChangesToUpload", true);
        outputContext.put("uploadStats", uploadStats);
    }

    /**
     * All errors raised from the network callback go through here, passed on unchanged.
     */
    private void raiseUploadError(Throwable error) {
         raiseError(error);
    }

    /**
     * Puts uploadStats in outputContext on the failure path, where setOutputContextFromDictionary
     * may not have run.
     */
    private void setOutputContextForUploadStats() {
        outputContext.put("uploadStats", uploadStats);
    }
}
