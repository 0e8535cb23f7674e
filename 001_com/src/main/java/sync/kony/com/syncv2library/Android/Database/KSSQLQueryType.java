package sync.kony.com.syncv2library.Android.Database;

/** The statements that KSQueryBuilder builds. */
public enum KSSQLQueryType {
    /**
     * Only Select; there are no insert, update or delete values.
     */
    Select
}
