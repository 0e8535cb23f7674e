package sync.kony.com.syncv2library.Android.Interfaces.Capabilities;

import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;

/** An object whose sync sessions can be followed. */
public interface IOfflineCapabilities {
    boolean subscribeForSyncSessionUpdates(ISyncListener listener);

    boolean unsubscribeForSyncSessionUpdates(ISyncListener listener);

    boolean unsubscribeAllSyncSessionUpdates();
}
