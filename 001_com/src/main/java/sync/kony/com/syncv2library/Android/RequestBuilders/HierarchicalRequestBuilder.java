/*
 * Builds the JSON body of an upload request for one offline object service: header fields taken
 * from a fresh UploadRequestMetadata plus a "records" array gathered namespace by namespace. In
 * each namespace, records of the ordered hierarchical objects come first, through a
 * HierarchicalUploadPayloadBuilder. Records of every other object are then added through a
 * FlatUploadPayloadBuilder, sorted by replay sequence number and cut to the free slots of the
 * batch. The UploadBatchParams given at construction is shared with both builders and holds the
 * free-slot count, last RSN, pending records and pass count that steer each step. A separate check
 * reports whether any object's history table has rows.
 */
package sync.kony.com.syncv2library.Android.RequestBuilders;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;

public class HierarchicalRequestBuilder implements IUploadRequestBuilder {
    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getName();
    private final ISyncableObject syncableObject;
    private final SyncBatch uploadStats;
    /**
     * Shared with both payload builders; its free-slot count decides when each step stops adding
     * records.
     */
    private final UploadBatchParams uploadBatchParams;

    public HierarchicalRequestBuilder(ISyncableObject syncableObject, SyncBatch uploadStats, UploadBatchParams uploadBatchParams) {
        this.syncableObject = syncableObject;
        this.uploadStats = uploadStats;
        this.uploadBatchParams = uploadBatchParams;
    }

    @Override
    public JSONObject getUploadRequestJson() throws OfflineObjectsException {
        // A new UploadRequestMetadata is made on every call, so the header values are whatever
        // that object starts with.
        final JSONObject uploadRequest = new JSONObject();
        final UploadRequestMetadata uploadRequestMetadata = new UploadRequestMetadata();
        try {
            uploadRequest.put("checksum", uploadRequestMetadata.getChecksum());
            uploadRequest.put("sessionID", uploadRequestMetadata.getSessionID());
            // Both flags are sent as the strings "true" or "false", not as JSON booleans.
            uploadRequest.put("hasMoreRecords", uploadRequestMetadata.isHasMoreRecords() ? "true" : "false");
            uploadRequest.put("abortonError", uploadRequestMetadata.isShouldAbortOnError() ? "true" : "false");

            JSONObject uploadRequestMetadataJson = RequestResponseUtils.convertUploadRequestMetadataToJson(uploadRequestMetadata);
            uploadRequest.put("_metadata", uploadRequestMetadataJson);
            // Built last, after the header fields; an OfflineObjectsException from it is not
            // caught here and reaches the caller unchanged.
            uploadRequest.put("records", getRecordsToUploadAsJsonArray());
            return uploadRequest;
        } catch (JSONException e) {
            // Only JSONException is caught; it is logged with its stack trace and rethrown as
            // error 2470 with the original exception as cause.
            SyncLogger.getSharedInstance().logDebug(TAG, "Exception in while trying to retrive attributes from uploadRequestMetadata: " + Arrays.toString(e.getStackTrace()));
            throw new OfflineObjectsException(2470,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }
    }

    @Override
    public boolean areThereRecordsToUpload() throws OfflineObjectsException {
        // The same metadata lookup as the payload build, so a missing map fails here with the same
        // code 2334.
        LinkedHashMap<String, NamespaceMetadata> namespaceMetadataMap = MetadataUtils.getNamespaceMetadataMap(syncableObject);
        if (namespaceMetadataMap == null) {
            throw new OfflineObjectsException(2334, "OfflineObjectsError", "Namespace metadata not found for the given offline object");
        }
        for (Map.Entry<String, NamespaceMetadata> namespaceEntry : namespaceMetadataMap.entrySet()) {
            String namespace = namespaceEntry.getKey();
            NamespaceMetadata namespaceMetadata = namespaceEntry.getValue();

            SyncLogger.getSharedInstance().logInfo(TAG, "Started building the upload payload for the namespace: " + namespace);

            final LinkedHashMap<String, ObjectMetadata> objectMetadataDictionary = namespaceMetadata.getObjectMetadataDictionary();
            for (Map.Entry<String, ObjectMetadata> objectEntry : objectMetadataDictionary.entrySet()) {
                // A null where clause counts every row of the object's history table.
                long historyRecordCount = KSSyncDatabaseHelper.getNumberOfRecordsInTableByWhereClause(
                        KSQueryGenerator.getTableNameforSql(objectEntry.getValue(), TableType.History), null);
                // Returns on the first object with history rows; the remaining namespaces and
                // objects are not queried.
                if (historyRecordCount > 0) {
                    return true;
                }
            }
        }
        // Reached when the map is empty or every history table is empty.
        return false;
    }

    /**
     * Build the hierarchical upload records list.
     * Each namespace is processed in order: first its hierarchical objects, then its flat objects,
     * and finally the pending records are checked.
     *
     * @return the records to upload
     * @throws OfflineObjectsException if the namespace metadata is missing or the payload cannot be built
     */
    private JSONArray getRecordsToUploadAsJsonArray() throws OfflineObjectsException {
        JSONArray jsonArray = new JSONArray();
        SyncLogger.getSharedInstance().logInfo("[HierarchicalUploadPerformance]", "Started building the records json to upload for the object service: " + syncableObject.getFullyQualifiedName());

        long startTimeForRecordsPayload = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance(TAG, "Starting to build hierarchical upload. Start time: " + startTimeForRecordsPayload);
        LinkedHashMap<String, NamespaceMetadata> namespaceMetadataMap = MetadataUtils.getNamespaceMetadataMap(syncableObject);
        // One pair of builders serves all namespaces, so their record counts add up across
        // namespaces for the stats below.
        HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder = new HierarchicalUploadPayloadBuilder(uploadBatchParams);
        FlatUploadPayloadBuilder flatUploadPayloadBuilder = new FlatUploadPayloadBuilder(uploadBatchParams);

        // The builders are already created when this check throws.
        if (namespaceMetadataMap == null) {
            throw new OfflineObjectsException(2334, "OfflineObjectsError",
                    "Namespace metadata not found for the given offline object");
        }

        for (Map.Entry<String, NamespaceMetadata> namespaceEntry : namespaceMetadataMap.entrySet()) {
            String namespace = namespaceEntry.getKey();
            // An unnamed namespace is passed on as the empty string, which ends up in each
            // SDKObject built for it.
            if (MetadataUtils.isKonyUnnamed(namespace)) {
                namespace = "";
            }
            final NamespaceMetadata namespaceMetadata = namespaceEntry.getValue();
            SyncLogger.getSharedInstance().logInfo(TAG, "Started building the upload payload for the namespace: " + namespace);
            buildRecordsPayload(namespaceMetadata, namespace, hierarchicalUploadPayloadBuilder, flatUploadPayloadBuilder, jsonArray);
        }

        // Example: 12 hierarchical and 5 flat records give a stats count of 17.
        StatsUtils.setNumberOfRecordsForGivenStats(uploadStats, hierarchicalUploadPayloadBuilder.getNumberOfRecordsToUpload() + flatUploadPayloadBuilder.getNumberOfRecordsToUpload());
        long endTimeForRecordsPayload = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("[HierarchicalUploadPerformance]", "Finished building hierarchical upload. End time: " + endTimeForRecordsPayload + " ms");
        SyncLogger.getSharedInstance().logPerformance("[HierarchicalUploadPerformance]", "Total time to build hierarchical upload : " + (endTimeForRecordsPayload - startTimeForRecordsPayload) + " ms");

        return jsonArray;
    }

    /**
     * We fetch the hierarchical records for the given namespace.
     * We then fetch the flat records for the given namespace.
     * Finally the pending records are checked and the pass count is advanced, up to the maximum pass count.
     * Each step is skipped once the current batch has no free slots left.
     *
     * @param namespaceMetadata                metadata of the namespace
     * @param namespace                        namespace name
     * @param hierarchicalUploadPayloadBuilder builder for hierarchical objects
     * @param flatUploadPayloadBuilder         builder for flat objects
     * @param outputJsonArray                  the final upload payload
     * @throws OfflineObjectsException if the payload cannot be built
     */
    private void buildRecordsPayload(NamespaceMetadata namespaceMetadata, String namespace, HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder,
                                     FlatUploadPayloadBuilder flatUploadPayloadBuilder, JSONArray outputJsonArray) throws OfflineObjectsException {
        // Fresh for each namespace, so object names only need to be unique within one namespace;
        // 32 is only the starting capacity.
        Map<String, Boolean> processedObjectNamesMap = new HashMap<>(32);
        buildRecordsPayloadForHierarchicalObjects(namespaceMetadata, namespace, hierarchicalUploadPayloadBuilder, flatUploadPayloadBuilder, outputJsonArray, processedObjectNamesMap);

        // A batch filled by hierarchical records leaves flat records and the pass count untouched
        // for this namespace.
        if (uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch() == 0) {
            return;
        }

        // For objects not covered by the hierarchical upload
        buildRecordsPayloadForFlatObjects(namespaceMetadata, namespace, hierarchicalUploadPayloadBuilder, flatUploadPayloadBuilder, outputJsonArray, processedObjectNamesMap);

        if (uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch() == 0) {
            return;
        }

        // Runs only when the batch still has room after both the hierarchical and the flat step.
        buildJsonRecordsToUploadForPendingRecords();
    }

    /**
     * @param namespaceMetadata            {@link NamespaceMetadata}
     * @param namespace                    namespace name
     * @param outputJSONArray              {@link JSONArray} the final hierarchical upload payload
     * @param objectNamesListForFlatUpload {@link Map} the object names already handled; hierarchical objects are added here so that the flat upload skips them
     * @throws OfflineObjectsException if the payload cannot be built
     */
    private void buildRecordsPayloadForHierarchicalObjects(NamespaceMetadata namespaceMetadata, String namespace, HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder,
                                                           FlatUploadPayloadBuilder flatUploadPayloadBuilder, JSONArray outputJSONArray, Map<String, Boolean> objectNamesListForFlatUpload) throws OfflineObjectsException {

        List<String> orderedHierarchyObjectNameList = namespaceMetadata.getOrderedHierarchicalObjectNameList();
        Map<String, ObjectMetadata> objectMetadataList = namespaceMetadata.getObjectMetadataDictionary();
        for (String objectName : orderedHierarchyObjectNameList) {
            // Marked before its records are built, so the flat step skips it even if it yields no
            // records.
            objectNamesListForFlatUpload.put(objectName, true);
            // The ordered name list and the metadata dictionary must agree; a name with no entry
            // gives null metadata here.
            ObjectMetadata objectMetadata = objectMetadataList.get(objectName);
            String moduleName = objectMetadata.getName();
            JSONArray jsonArrayForModule = buildJsonRecordsToUploadForAnObject(moduleName, namespace, hierarchicalUploadPayloadBuilder, flatUploadPayloadBuilder, true);
            try {
                // Each object's records go into the output in the order of the hierarchical name
                // list.
                outputJSONArray = CommonUtils.mergeArrayTwoIntoArrayOne(outputJSONArray, jsonArrayForModule);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2470,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
            }

            // Once the batch is full, the rest of the hierarchical list is neither built nor
            // marked.
            if (uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch() == 0) {
                return;
            }
        }
    }

    private void buildRecordsPayloadForFlatObjects(NamespaceMetadata namespaceMetadata, String namespace, HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder,
                                                   FlatUploadPayloadBuilder flatUploadPayloadBuilder, JSONArray outputJSONArray, Map<String, Boolean> objectNamesListForFlatUpload) throws OfflineObjectsException {
        Map<String, ObjectMetadata> objectMetadataList = namespaceMetadata.getObjectMetadataDictionary();
        // Records of all flat objects are collected into one array first, so the RSN sort below
        // orders them across objects, not per object.
        JSONArray jsonArrayForModule = new JSONArray();
        for (Map.Entry<String, ObjectMetadata> objectEntry : objectMetadataList.entrySet()) {
            ObjectMetadata objectMetadata = objectEntry.getValue();

            // A missing entry yields null, so it is tested before the Boolean is unboxed.
            if (objectNamesListForFlatUpload.get(objectMetadata.getName()) != null && objectNamesListForFlatUpload.get(objectMetadata.getName())) {
                continue;
            }

            String moduleName = objectMetadata.getName();

            JSONArray subJsonArray = buildJsonRecordsToUploadForAnObject(moduleName, namespace, hierarchicalUploadPayloadBuilder, flatUploadPayloadBuilder, false);
            try {
                jsonArrayForModule = CommonUtils.mergeArrayTwoIntoArrayOne(jsonArrayForModule, subJsonArray);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2470,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
            }
            // Marked after its records are merged, covering the same name appearing twice in the
            // loop.
            objectNamesListForFlatUpload.put(objectMetadata.getName(), true);
        }

        // All flat records of the namespace are trimmed to the batch in one step.
        chunkFlatRecords(jsonArrayForModule, outputJSONArray);
    }

    /**
     * Adds as many flat records as fit in the current batch to the output array and removes them from the pending records.
     *
     * @param flatRecordsJSONArray the flat records collected for the namespace
     * @param outputJSONArray      the final upload payload
     * @throws OfflineObjectsException if the records cannot be parsed
     */
    private void chunkFlatRecords(JSONArray flatRecordsJSONArray, JSONArray outputJSONArray) throws OfflineObjectsException {
        try {
            // Sorts the records based on RSN; the second array is passed empty.
            JSONArray recordsArray = RequestResponseUtils.mergeArraysAndSortRecordsByReplaySequenceNumber(flatRecordsJSONArray, new JSONArray());
            // Stays -1 when the batch has no free slots or there are no flat records, and -1 is
            // then stored as the last RSN.
            int rowId = -1;
            int freeSlotsInBatch = uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch();
            JSONArray chunkedArray = new JSONArray();
            // Stops at the shorter of the two; with 35 records and 20 free slots only the first 20
            // by RSN are taken.
            for (int i = 0; i < recordsArray.length() && i < freeSlotsInBatch; i++) {
                // Each record must carry a "_metadata" object with an integer "rowId", or a
                // JSONException ends the build.
                rowId = recordsArray.getJSONObject(i).getJSONObject("_metadata").getInt("rowId");
                // The row is flagged as sent in the hierarchy context and dropped from its pending
                // records.
                uploadBatchParams.getHierarchyContext().getReplaySequenceNumberLookUpMap().put(rowId, true);
                uploadBatchParams.getHierarchyContext().getPendingRecords().remove(rowId);
                // Indexes run from 0 without gaps, so putting at index i appends.
                chunkedArray.put(i, recordsArray.get(i));
            }

            JSONArray resultJSONArray = CommonUtils.mergeArrayTwoIntoArrayOne(outputJSONArray, chunkedArray);
            // Records are sorted by RSN, so the last rowId taken belongs to the highest RSN placed
            // in this batch.
            uploadBatchParams.setLastRSNOfPreviousBatch(rowId);
            // Free slots are recomputed from the merged size: a batch size of 50 and a merged
            // array of 50 leave 0, which stops later steps and namespaces.
            uploadBatchParams.setNumberOfFreeSlotsInCurrentBatch(uploadBatchParams.getUploadBatchSize() - resultJSONArray.length());
        } catch (JSONException e) {
            throw new OfflineObjectsException(2470,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }
    }

    private void buildJsonRecordsToUploadForPendingRecords() throws OfflineObjectsException {
        int passCount = uploadBatchParams.getHierarchyContext().getPassCount();
        SparseArray pendingRecords = uploadBatchParams.getHierarchyContext().getPendingRecords();
        SyncLogger.getSharedInstance().logDebug(TAG, "Records skipped in run " + passCount + ": " + pendingRecords.size());
        // With nothing pending the pass count is left as it is.
        if (pendingRecords.size() > 0) {
            // The check comes before the increment: a count of 10 still advances to 11, and a
            // later call at 11 with records still pending throws 2469.
            if (passCount > 10) {
                throw new OfflineObjectsException(2469,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Unable to build hierarchical upload payload for the given set of records even after maximum iterations", "10 passes"));
            }

            SyncLogger.getSharedInstance().logDebug(TAG, "Starting pass : " + passCount);
            // The count lives in the hierarchy context of the shared UploadBatchParams, so it
            // carries over to the next call that uses the same params.
            uploadBatchParams.getHierarchyContext().setPassCount(passCount + 1);
        }
    }

    private JSONArray buildJsonRecordsToUploadForAnObject(String objectName, String namespace, HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder,
                                                          FlatUploadPayloadBuilder flatUploadPayloadBuilder, boolean isHierarchical) throws OfflineObjectsException {
        JSONArray jsonArray;
        SyncLogger.getSharedInstance().logInfo(TAG, "Started building the upload payload for the object: " + objectName);
        // The SDKObject only identifies the object and namespace to the chosen builder.
        SDKObject sdkObject = new SDKObject(objectName, namespace, true);
        // Hierarchical objects fill their hierarchy through one builder; all others get a flat
        // payload from the other.
        if (isHierarchical) {
            jsonArray = hierarchicalUploadPayloadBuilder.populateGivenHierarchyWithRecords(sdkObject);
        } else {
            jsonArray = flatUploadPayloadBuilder.getFlatPayloadToUploadForObject(sdkObject);
        }
        return jsonArray;
    }
}
