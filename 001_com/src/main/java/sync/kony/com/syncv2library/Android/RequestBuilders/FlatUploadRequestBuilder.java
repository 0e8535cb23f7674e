/*
 * Builds the upload request for flat objects. Each getUploadRequestJson call fills the session
 * fields from a new UploadRequestMetadata. The records are computed once and cached: every record
 * of every object from objectsToUpload is converted, the result is sorted by replay sequence
 * number, and the count is written to the stats. areThereRecordsToUpload and getUploadRequestJson
 * share that cache, so whichever runs first does the work.
 */
package sync.kony.com.syncv2library.Android.RequestBuilders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;

/** The upload request of objects without an upload hierarchy: the next pending changes of all of them, in replay order. */
public class FlatUploadRequestBuilder implements IUploadRequestBuilder {

    private final ISyncableObject syncableObject;
    private final SyncBatch uploadStats;
    private final UploadBatchParams uploadBatchParams;
    /**
     * This stays null until getRecords succeeds, then stays fixed for the builder's lifetime.
     */
    private JSONArray records;

    public FlatUploadRequestBuilder(ISyncableObject syncableObject, SyncBatch uploadStats, UploadBatchParams uploadBatchParams) {
        this.syncableObject = syncableObject;
        this.uploadStats = uploadStats;
        this.uploadBatchParams = uploadBatchParams;
    }

    @Override
    public JSONObject getUploadRequestJson() throws OfflineObjectsException {
        UploadRequestMetadata requestMetadata = new UploadRequestMetadata();
        try {
            JSONObject request = new JSONObject();
            request.put("checksum", requestMetadata.getChecksum());
            request.put("sessionID", requestMetadata.getSessionID());
            // These flags are sent as the strings "true" and "false", not as JSON booleans.
            request.put("hasMoreRecords", requestMetadata.isHasMoreRecords() ? "true" : "false");
            request.put("abortonError", requestMetadata.isShouldAbortOnError() ? "true" : "false");
            request.put("_metadata", RequestResponseUtils.convertUploadRequestMetadataToJson(requestMetadata));
            // On the first call this is where the objects are gathered and converted.
            request.put("records", getRecords());
            return request;
        } catch (JSONException e) {
            throw new OfflineObjectsException(2470, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }
    }

    @Override
    public boolean areThereRecordsToUpload() throws OfflineObjectsException {
        // If getRecords throws, the cache stays null and the next call tries again.
        return getRecords().length() > 0;
    }

    private JSONArray getRecords() throws OfflineObjectsException {
        if (records == null) {
            JSONArray unsorted = new JSONArray();
            // The syncable object receives the stats and batch params, so it decides which objects
            // and records take part.
            for (SDKObject sdkObject : syncableObject.objectsToUpload(uploadStats, uploadBatchParams)) {
                for (SDKObjectRecord record : sdkObject.getRecords()) {
                    unsorted.put(FlatUploadPayloadBuilder.toUploadRecord(record, sdkObject.getMetadata()));
                }
            }
            try {
                // Merging with an empty second array leaves only the sort by replay sequence
                // number.
                records = RequestResponseUtils.mergeArraysAndSortRecordsByReplaySequenceNumber(unsorted, new JSONArray());
            } catch (JSONException e) {
                throw new OfflineObjectsException(2470, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
            }
            // The stats are set only on the first computation, because later calls return the
            // cached array.
            StatsUtils.setNumberOfRecordsForGivenStats(uploadStats, records.length());
        }
        return records;
    }
}
