package sync.kony.com.syncv2library.Android.Constants;

/** The level at which a sync session runs. */
public enum SyncLevel {
    Object, ObjectService
}
