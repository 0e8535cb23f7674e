package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/** The operations of an object in metadata ("operations" keys); the names match SDKObjectRecordAction. */
public enum KSObjectOperationType {
    get, create, update, partialupdate, delete
}
