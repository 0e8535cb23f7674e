/*
 * Holds the statistics of one sync session. The upload and download tasks append their finished
 * batches to it, and Stats reads them back as copies. The batch lists are guarded by the object's
 * lock; name and startTime are not.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.ArrayList;
import java.util.List;

/** Statistics of a sync session: what synced, when it started and its upload and download batches. */
public class SyncStats {

    private String name;
    private long startTime;
    private final List<SyncBatch> uploadBatches = new ArrayList<>(8);
    private final List<SyncBatch> downloadBatches = new ArrayList<>(8);

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public synchronized void addUploadBatchStats(SyncBatch batch) {
        // Because SyncBatch does not override equals, contains compares by identity. The same
        // batch object is therefore stored only once, even if it is reported more than once.
        if (!uploadBatches.contains(batch)) {
            uploadBatches.add(batch);
        }
    }

    public synchronized void addDownloadBatchStats(SyncBatch batch) {
        // Appended without a duplicate check, so each call adds an entry.
        downloadBatches.add(batch);
    }

    public synchronized List<SyncBatch> getUploadBatches() {
        // The copy is taken under the lock, so callers can iterate over it while tasks keep adding
        // batches.
        return new ArrayList<>(uploadBatches);
    }

    public synchronized List<SyncBatch> getDownloadBatches() {
        return new ArrayList<>(downloadBatches);
    }
}
