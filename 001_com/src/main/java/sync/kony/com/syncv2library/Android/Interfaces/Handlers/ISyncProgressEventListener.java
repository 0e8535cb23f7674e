/*
 * Callback that a sync session calls for each progress event with its current phase, its state and
 * a progress map.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;

/** Receives the progress events of a sync session. */
public interface ISyncProgressEventListener {
    void syncProgressEventNotification(SyncSessionPhase phase, SyncSessionState state, HashMap<String, Object> progress);
}
