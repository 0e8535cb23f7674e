/*
 * Holds the mutable state shared by one upload session's builders. lastRSNOfUploadPayload and the
 * HierarchyContext are fixed at construction; the batch number, batch size, free slots and
 * lastRSNOfPreviousBatch change through setters. Batch size and free slots start at 0, so the
 * hierarchical builder takes no records until the free slots are set above zero.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

/**
 * Where an upload session stands: the batch number and size, the replay sequence numbers already uploaded (up to
 * lastRSNOfPreviousBatch) and the last one to upload in this session, and the hierarchy state of hierarchical uploads.
 */
public class UploadBatchParams {

    private int uploadBatchNumber;
    private int uploadBatchSize;
    /**
     * When the hierarchical builder takes a record this drops by one. For example, 5 free slots
     * let 5 records in, and any records after that are parked as pending.
     */
    private int numberOfFreeSlotsInCurrentBatch;
    private int lastRSNOfPreviousBatch;
    /**
     * This bound is final; pendingRecords selects only history rows with replay sequence numbers
     * at or below it.
     */
    private final int lastRSNOfUploadPayload;
    /**
     * There is one context per params instance and it is never replaced, so every builder that
     * shares the params sees the same maps.
     */
    private final HierarchyContext hierarchyContext = new HierarchyContext();

    public UploadBatchParams(int uploadBatchNumber, int lastRSNOfPreviousBatch, int lastRSNOfUploadPayload) {
        this.uploadBatchNumber = uploadBatchNumber;
        this.lastRSNOfPreviousBatch = lastRSNOfPreviousBatch;
        this.lastRSNOfUploadPayload = lastRSNOfUploadPayload;
    }

    public int getUploadBatchNumber() {
        return uploadBatchNumber;
    }

    public void setUploadBatchNumber(int uploadBatchNumber) {
        this.uploadBatchNumber = uploadBatchNumber;
    }

    public int getUploadBatchSize() {
        return uploadBatchSize;
    }

    public void setUploadBatchSize(int uploadBatchSize) {
        this.uploadBatchSize = uploadBatchSize;
    }

    public int getNumberOfFreeSlotsInCurrentBatch() {
        return numberOfFreeSlotsInCurrentBatch;
    }

    public void setNumberOfFreeSlotsInCurrentBatch(int numberOfFreeSlotsInCurrentBatch) {
        this.numberOfFreeSlotsInCurrentBatch = numberOfFreeSlotsInCurrentBatch;
    }

    public int getLastRSNOfPreviousBatch() {
        return lastRSNOfPreviousBatch;
    }

    public void setLastRSNOfPreviousBatch(int lastRSNOfPreviousBatch) {
        this.lastRSNOfPreviousBatch = lastRSNOfPreviousBatch;
    }

    public int getLastRSNOfUploadPayload() {
        return lastRSNOfUploadPayload;
    }

    public HierarchyContext getHierarchyContext() {
        return hierarchyContext;
    }

    /** Hierarchical upload: passes made, records waiting for their parents (by row id), row ids already taken. */
    public static class HierarchyContext {
        /**
         * This starts at 0 and changes only through the setter.
         */
        private int passCount;
        /**
         * Keyed by int row id. The hierarchical builder stores the SDKObjectRecord as the value
         * and removes it once that record is taken.
         */
        private final SparseArray<Object> pendingRecords = new SparseArray<>();
        /**
         * Despite its name this is keyed by row id. A missing key reads as false, meaning the row
         * has not been taken yet.
         */
        private final SparseBooleanArray replaySequenceNumberLookUpMap = new SparseBooleanArray();

        public int getPassCount() {
            return passCount;
        }

        public void setPassCount(int passCount) {
            this.passCount = passCount;
        }

        public SparseArray<Object> getPendingRecords() {
            return pendingRecords;
        }

        public SparseBooleanArray getReplaySequenceNumberLookUpMap() {
            return replaySequenceNumberLookUpMap;
        }
    }
}
