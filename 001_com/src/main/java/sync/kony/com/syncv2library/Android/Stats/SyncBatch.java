/*
 * Collects the figures of one sync batch as the tasks measure them, for example in
 * SyncDownloadTask, and turns them into the per-batch map that Stats includes in its detailed
 * report. Each figure stays 0 until its setter is called, so a step that never ran shows as 0.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.HashMap;

/** Statistics of one upload or download batch: its number, its records and the time each step took (ms). */
public class SyncBatch {

    /**
     * Set from the downloadBatchNumber input in SyncDownloadTask, which starts at 1.
     */
    private int batchNumber;
    private int numberOfRecords;
    private long requestCreationTime;
    /**
     * In SyncDownloadTask, this spans from just before the request is sent until the response
     * callback runs, whether or not the request failed.
     */
    private long networkDurationTime;
    private long responseParsingTime;
    /**
     * In SyncDownloadTask, this is the time spent writing the batch's records and delta context to
     * the offline database.
     */
    private long dataPersistenceTime;
    private long sdkObjectCreationTime;

    public int getBatchNumber() {
        return batchNumber;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public void setBatchNumber(int batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setRequestCreationTime(long requestCreationTime) {
        this.requestCreationTime = requestCreationTime;
    }

    public void setNetworkDurationTime(long networkDurationTime) {
        this.networkDurationTime = networkDurationTime;
    }

    public void setResponseParsingTime(long responseParsingTime) {
        this.responseParsingTime = responseParsingTime;
    }

    public void setDataPersistenceTime(long dataPersistenceTime) {
        this.dataPersistenceTime = dataPersistenceTime;
    }

    public void setSdkObjectCreationTime(long sdkObjectCreationTime) {
        this.sdkObjectCreationTime = sdkObjectCreationTime;
    }

    /**
     * Package-private, so it is called only from this package, for example by Stats.putBatches.
     * Its keys match the field names, with one entry for each of the seven fields.
     */
    HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("batchNumber", batchNumber);
        map.put("numberOfRecords", numberOfRecords);
        map.put("requestCreationTime", requestCreationTime);
        map.put("networkDurationTime", networkDurationTime);
        map.put("responseParsingTime", responseParsingTime);
        map.put("dataPersistenceTime", dataPersistenceTime);
        map.put("sdkObjectCreationTime", sdkObjectCreationTime);
        return map;
    }
}
