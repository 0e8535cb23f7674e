package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

/** Constants of the ORM operations. */
public final class CRUDConstants {

    /** How the records of an ORM operation are chosen. */
    public enum Criteria {
        /**
         * NONE: the operation is given no criteria.
         */
        PRIMARY_KEYS, WHERE_CONDITION_AS_A_MAP, WHERE_CONDITION_AS_A_STRING, NONE
    }

    private CRUDConstants() {
    }
}
