/*
 * Collects the result of one download response: a more-records flag, a sync context, HTTP and
 * operation status, and aggregate record counts, plus a map of per-object results keyed by object
 * name. A parser feeds raw values in through setValueForKey, or callers use the public setters,
 * and readers then query through the getters of the base type. Per-object entries are stored with
 * setDownloadResponseMetadata and read back with downloadResponseMetadataFor. Nothing here resets
 * fields, so an instance keeps whatever was last set.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncConflictResolutionPolicy;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IDownloadResponseMetadata;

    public class DownloadResponseMetadata extends IDownloadResponseMetadata {
    private boolean hasMoreRecords;
    private SyncContext syncContext;
    private String batchID;
    private String nextBatchID;
    private int httpStatusCode;
    private int recordCount;
    private int createdRecords;
    private int updatedRecords;
    private int partialUpdatedRecords;
    private int deletedRecords;
    private int opStatus;
    private int totalRecords;
    private SyncConflictResolutionPolicy conflictPolicy;
    /**
     * Per-object results keyed by object name; storing under a name already present replaces the
     * earlier entry.
     */
    private final Map<String, KSObjectDownloadResponseMetadata> objectLevelDownloadResponseMetadata = new HashMap<>(32);


    /**
     * Maps one response key to a field. A null value is ignored, so an earlier value for that key
     * survives, and unknown keys are ignored too. Numeric keys accept anything whose toString
     * parses as an int, such as Integer 200 or the string "200", and throw NumberFormatException
     * otherwise. A null key throws NullPointerException in the switch.
     */
    public void setValueForKey(String key, Object value) {
        if(value == null) {
            return;
        }
        switch (key) {
            case "hasMoreRecords" -> {
                // Boolean.valueOf on the text gives true only for "true" in any letter case; "1"
                // or "yes" gives false.
                this.hasMoreRecords = Boolean.valueOf(value.toString());
            }
            case "deltaContext" -> {
                // The response key differs from the field name: the delta context is stored as the
                // sync context.
                this.syncContext = (SyncContext) value;
            }
            case "httpStatusCode" -> {
                this.httpStatusCode = Integer.parseInt(value.toString());
            }
            case "opstatus" -> {
                this.opStatus = Integer.parseInt(value.toString());
            }
            case "metadata" -> {
                // The value must already be a parsed metadata object; any other type throws
                // ClassCastException. All six counts are copied together, so every earlier count
                // is overwritten, including with zeros.
                MetadataInDownloadResponse metadataObject = (MetadataInDownloadResponse) value;
                this.totalRecords = metadataObject.getTotalRecords();
                this.recordCount = metadataObject.getRecordCount();
                this.createdRecords = metadataObject.getCreatedRecords();
                this.updatedRecords = metadataObject.getUpdatedRecords();
                this.partialUpdatedRecords = metadataObject.getPartialUpdatedRecords();
                this.deletedRecords = metadataObject.getDeletedRecords();
            }
            default -> {}
        }
    }

    @Override
    public boolean getHasMoreRecords() {
        return hasMoreRecords;
    }
    public void setHasMoreRecords(boolean hasMoreRecords) {
        this.hasMoreRecords  = hasMoreRecords;
    }
    @Override
    public String getBatchID() {
        return batchID;
    }
    private void setBatchID(String id) {
        this.batchID = id;
    }

    private void setHttpStatusCode(int httpStatus) {
        this.httpStatusCode = httpStatus;
    }

    private void setOpStatus(int opStatus) {
        this.opStatus = opStatus;
    }

    @Override
    public String getNextBatchID() {
        return nextBatchID;
    }
    private void setNextBatchID(String nextBatchID) {
        this.nextBatchID = nextBatchID;
    }
    @Override
    public int getTotalRecords() {
        return totalRecords;
    }
    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }
    @Override
    public int getRecordCount() {
        return recordCount;
    }
    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
    @Override
    public int getCreatedRecords() {
        return createdRecords;
    }
    public void setCreatedRecords(int createdRecords) {
        this.createdRecords = createdRecords;
    }
    @Override
    public int getUpdatedRecords() {
        return updatedRecords;
    }
    public void setUpdatedRecords(int updatedRecords) {
        this.updatedRecords = updatedRecords;
    }

    @Override
    public int getPartialUpdatedRecords() {
        return partialUpdatedRecords;
    }
    public void setPartialUpdatedRecords(int partialUpdatedRecords) {
        this.partialUpdatedRecords = partialUpdatedRecords;
    }
    @Override
    public int getDeletedRecords() {
        return deletedRecords;
    }
    public void setDeletedRecords(int deletedRecords) {
        this.deletedRecords = deletedRecords;
    }
    @Override
    public SyncContext getSyncContext() {
        return syncContext;
    }
    public void setSyncContext(SyncContext syncContext) {
        this.syncContext  = syncContext;
    }
    @Override
    public SyncConflictResolutionPolicy getConflictPolicy() {
        return conflictPolicy;
    }

    private void setConflictPolicy(SyncConflictResolutionPolicy conflictPolicy) {
        this.conflictPolicy = conflictPolicy;
    }

    public void setDownloadResponseMetadata(KSObjectDownloadResponseMetadata downloadResponseMetadata, String objectName) {
        objectLevelDownloadResponseMetadata.put(objectName, downloadResponseMetadata);
    }

    public KSObjectDownloadResponseMetadata downloadResponseMetadataFor(String objectName) {
        // A null name returns null instead of looking up a null key; an unknown name also gives
        // null.
        return objectName != null ? objectLevelDownloadResponseMetadata.get(objectName) : null;
    }

    @Override
    public int getOpStatus() {
        return opStatus;
    }

    @Override
    public int getHTTPStatusCode() {
        return httpStatusCode;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return "";
    }
}
