package sync.kony.com.syncv2library.Android.Constants;

/** The phase of a sync session reported to progress listeners. */
public enum SyncSessionPhase {
    Sync, Upload, Download
}
