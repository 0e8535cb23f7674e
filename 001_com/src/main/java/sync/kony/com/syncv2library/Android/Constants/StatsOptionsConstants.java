package sync.kony.com.syncv2library.Android.Constants;

/** The getSyncStats option: TRUE gives the complete statistics. */
public enum StatsOptionsConstants {
    /**
     * Enum values, not booleans; compare against TRUE, not Boolean.TRUE.
     */
    TRUE, FALSE
}
