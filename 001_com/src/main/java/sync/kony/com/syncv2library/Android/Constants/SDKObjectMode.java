package sync.kony.com.syncv2library.Android.Constants;

/** The mode of an SDK object; sync operations need Offline. */
public enum SDKObjectMode {
    Offline, Online
}
