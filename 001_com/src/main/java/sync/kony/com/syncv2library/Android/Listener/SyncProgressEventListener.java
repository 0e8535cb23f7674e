/*
 * Adapts the library's sync progress listener interface to a progress callback. Each notification
 * is passed on to the wrapped callback, but only the map of progress details is handed over; the
 * phase and state arguments are not passed on.
 */
package sync.kony.com.syncv2library.Android.Listener;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;

public class SyncProgressEventListener implements ISyncProgressEventListener {

    private final SyncProgressCallback konySyncProgressCallback;

    public SyncProgressEventListener(SyncProgressCallback konySyncProgressCallback){
        this.konySyncProgressCallback = konySyncProgressCallback;
    }

    @Override
    public void syncProgressEventNotification (SyncSessionPhase syncSessionPhase, SyncSessionState syncSessionState, HashMap<String, Object> objectObjectHashMap) {
        // The callback may be null, in which case every notification is ignored.
        if (konySyncProgressCallback != null) {
            konySyncProgressCallback.onProgress(objectObjectHashMap);
        }
    }
}
