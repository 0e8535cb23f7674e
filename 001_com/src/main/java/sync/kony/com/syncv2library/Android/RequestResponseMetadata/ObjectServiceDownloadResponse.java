package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

/** A download response of an object service: as an object's, each record's "_metadata" also names its "object". */
public class ObjectServiceDownloadResponse extends ObjectDownloadResponse {
}
