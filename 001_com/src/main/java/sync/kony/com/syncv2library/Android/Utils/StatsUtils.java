/*
 * Static setters that forward each statistic (batch number, record count and phase timings) to the
 * matching SyncBatch setter. None of them checks for a null batch, so each one needs a batch.
 * downloadDictionary in RequestResponseUtils checks for null before calling.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/** Sets the statistics of a batch. */
public final class StatsUtils {

    private StatsUtils() {
    }

    public static void setBatchNumberForGivenBatch(SyncBatch batch, int batchNumber) {
        batch.setBatchNumber(batchNumber);
    }

    public static void setNumberOfRecordsForGivenStats(SyncBatch batch, int numberOfRecords) {
        batch.setNumberOfRecords(numberOfRecords);
    }

    public static void setRequestCreationTime(SyncBatch batch, long time) {
        batch.setRequestCreationTime(time);
    }

    public static void setNetworkDurationTime(SyncBatch batch, long time) {
        batch.setNetworkDurationTime(time);
    }

    public static void setResponseParsingTimeForGivenBatch(SyncBatch batch, long time) {
        batch.setResponseParsingTime(time);
    }

    public static void setDataPersistenceTimeForGivenBatch(SyncBatch batch, long time) {
        batch.setDataPersistenceTime(time);
    }

    public static void setSDKObjectCreationTimeForGivenStats(SyncBatch batch, long time) {
        batch.setSdkObjectCreationTime(time);
    }
}
