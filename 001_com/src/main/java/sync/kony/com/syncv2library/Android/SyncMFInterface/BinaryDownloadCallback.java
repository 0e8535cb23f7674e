package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/** The app's callback of getBinary: {fileId, context} when it starts, with filePath when the file is written. */
public interface BinaryDownloadCallback {
    void onFileDownloadStarted(HashMap<String, Object> details);

    void onFileDownloadCompleted(HashMap<String, Object> details);

    void onDownloadFailure(OfflineObjectsException error);
}
