package sync.kony.com.syncv2library.Android.SyncMFInterface;

/** The app's callback of an offline objects operation; failures hand in an OfflineObjectsException. */
public interface SyncCallback {
    void onSuccess(Object result);

    void onFailure(Object error);
}
