package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/** The kind of operation that a syncable object is running. */
public enum KSOperationType {
    Sync, Upload, Download
}
