package sync.kony.com.syncv2library.Android.Constants;

/** Versions of the offline database schema; the value stored in konysyncPROPERTIES is the ordinal. */
public enum DatabaseSchemaVersion {
    Version_None,
    Version_Default,
    Version_2,
    Version_3,
    Version_4;

    public int getValue() {
        return ordinal();
    }

    public static DatabaseSchemaVersion getLatestVersion() {
        return Version_4;
    }
}
