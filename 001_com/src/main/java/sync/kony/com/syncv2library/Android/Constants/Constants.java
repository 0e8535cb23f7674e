package sync.kony.com.syncv2library.Android.Constants;

/** Constants of the sync library. */
public final class Constants {

    /** Number of the first upload batch of a sync session. */
    public static final Integer DEFAULT_BATCH_NUMBER = 1;

    /**
     * Constants only, never instantiated.
     */
    private Constants() {
    }
}
