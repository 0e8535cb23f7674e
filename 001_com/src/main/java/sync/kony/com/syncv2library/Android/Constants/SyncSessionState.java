package sync.kony.com.syncv2library.Android.Constants;

/** The state of a sync session phase reported to progress listeners. */
public enum SyncSessionState {
    /**
     * Declared in the order a phase goes through them.
     */
    Started, InProgress, Ended
}
