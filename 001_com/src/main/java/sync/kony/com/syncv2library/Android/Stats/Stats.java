/*
 * Wraps the SyncStats of a session and turns them into the map the app gets. The map holds the
 * session totals and, when complete is true, each batch's own map.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The statistics of a sync session as the app gets them (option getSyncStats). */
public class Stats {

    private SyncStats syncStats;

    public SyncStats getSyncStats() {
        return syncStats;
    }

    public void setSyncStats(SyncStats syncStats) {
        this.syncStats = syncStats;
    }

    /** Totals of the session; with complete, also each batch. */
    public Map<String, Object> toMap(boolean complete) {
        // Requires syncStats to be set before this is called.
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("name", syncStats.getName());
        map.put("startTime", syncStats.getStartTime());
        // Measured at the moment of the call, so the duration is the time elapsed so far, not a
        // stored end time.
        map.put("duration", System.currentTimeMillis() - syncStats.getStartTime());
        putBatches(map, "upload", syncStats.getUploadBatches(), complete);
        putBatches(map, "download", syncStats.getDownloadBatches(), complete);
        return map;
    }

    /**
     * For example, two upload batches of 10 and 5 records give uploadBatches 2 and uploadRecords
     * 15, plus uploadBatchStats with both maps when complete is true.
     */
    private static void putBatches(HashMap<String, Object> map, String phase, List<SyncBatch> batches, boolean complete) {
        int records = 0;
        List<Map<String, Object>> details = new ArrayList<>(batches.size());
        for (SyncBatch batch : batches) {
            records += batch.getNumberOfRecords();
            details.add(batch.toMap());
        }
        map.put(phase + "Batches", batches.size());
        map.put(phase + "Records", records);
        if (complete) {
            map.put(phase + "BatchStats", details);
        }
    }
}
