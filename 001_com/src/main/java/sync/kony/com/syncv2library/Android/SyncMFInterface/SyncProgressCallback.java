package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;

/** The app's callback of the progress of a sync session. */
public interface SyncProgressCallback {
    void onProgress(HashMap<String, Object> progress);
}
