/*
 * Turns an object's pending _HISTORY rows into upload JSON. pendingRecords selects rows up to the
 * session's replay-sequence limit that are not deferred, in ascending order, then drops rows whose
 * row ids the hierarchy context has flagged. toUploadRecord converts each remaining row; it is
 * static so FlatUploadRequestBuilder reuses it. Counts accumulate in numberOfRecordsToUpload
 * across every object the builder handles, and the subclass adds to the same total.
 */
package sync.kony.com.syncv2library.Android.RequestBuilders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;

/**
 * The pending changes of an object as upload records, in replay order: the object's fields and
 * "_metadata" {rowId, object, action}. Deferred changes, changes after the session's last replay sequence number and
 * changes already taken into this session's batches are left out.
 */
public class FlatUploadPayloadBuilder {

    /**
     * This state is shared with other builders of the session, which change its counters and
     * hierarchy maps.
     */
    protected final UploadBatchParams uploadBatchParams;
    /**
     * A running total over every call on this builder instance; it is never reset.
     */
    protected int numberOfRecordsToUpload;

    public FlatUploadPayloadBuilder(UploadBatchParams uploadBatchParams) {
        this.uploadBatchParams = uploadBatchParams;
    }

    public JSONArray getFlatPayloadToUploadForObject(SDKObject sdkObject) throws OfflineObjectsException {
        JSONArray records = new JSONArray();
        for (SDKObjectRecord record : pendingRecords(sdkObject)) {
            records.put(toUploadRecord(record, sdkObject.getMetadata()));
        }
        // The count is added only after all records have been built, so a conversion failure adds
        // nothing.
        numberOfRecordsToUpload += records.length();
        return records;
    }

    public int getNumberOfRecordsToUpload() {
        return numberOfRecordsToUpload;
    }

    protected List<SDKObjectRecord> pendingRecords(SDKObject sdkObject) throws OfflineObjectsException {
        // With a payload limit of 40, rows with replay sequence numbers 1 to 40 are read in
        // ascending order. The deferred action codes are spliced into a quoted NOT IN list.
        List<SDKObjectRecord> records = KSSyncDatabaseHelper.getRecordsForQueryToUpload("SELECT * FROM "
                + KSQueryGenerator.getTableNameforSql(sdkObject.getMetadata(), TableType.History)
                + " WHERE replaysequencenumber <= " + uploadBatchParams.getLastRSNOfUploadPayload()
                + " AND konysyncchangetype NOT IN ('" + MarkForUploadUtils.getDeferredActionCodesAsString() + "')"
                + " ORDER BY replaysequencenumber;", sdkObject);
        // The loop walks backward so that removing index i does not shift the elements still to be
        // visited. SparseBooleanArray.get returns false for an unknown key, so rows that were
        // never flagged are kept.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (uploadBatchParams.getHierarchyContext().getReplaySequenceNumberLookUpMap().get(records.get(i).getRecordMetadata().getRowId())) {
                records.remove(i);
            }
        }
        return records;
    }

    /** One pending change as an upload record. */
    static JSONObject toUploadRecord(SDKObjectRecord record, ObjectMetadata metadata) throws OfflineObjectsException {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> column : record.getData().entrySet()) {
                // Null values and columns that are not object attributes, such as the sync
                // bookkeeping columns, are left out of the payload.
                if (column.getValue() != null && metadata.getAttributes().containsKey(column.getKey())) {
                    json.put(column.getKey(), column.getValue());
                }
            }
            JSONObject recordMetadata = new JSONObject();
            recordMetadata.put("rowId", record.getRecordMetadata().getRowId());
            recordMetadata.put("object", metadata.getFullyQualifiedName());
            // The action name is derived from the record's action code through its base ORM
            // action, and the enum constant's name is sent.
            recordMetadata.put("action", SDKObjectRecordAction.getActionType(
                    CommonUtils.getBaseORMActionFromRecordActionCode(record.getAction().getActionCode())).name());
            json.put("_metadata", recordMetadata);
            return json;
        } catch (JSONException e) {
            throw new OfflineObjectsException(2470, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }
    }
}
