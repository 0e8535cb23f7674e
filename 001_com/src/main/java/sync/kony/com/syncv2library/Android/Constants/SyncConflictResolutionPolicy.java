package sync.kony.com.syncv2library.Android.Constants;

/** How a conflict between downloaded and local changes is resolved. */
public enum SyncConflictResolutionPolicy {
    /**
     * ServerWins keeps the downloaded change; ClientWins keeps the local one.
     */
    ServerWins, ClientWins
}
