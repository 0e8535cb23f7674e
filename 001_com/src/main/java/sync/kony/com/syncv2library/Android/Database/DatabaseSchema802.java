/*
 * Creates the konysyncUPLOADCACHE table as the step to schema version 2. The table keeps one row
 * per object name, holding the request details and retry information.
 */
package sync.kony.com.syncv2library.Android.Database;

import sync.kony.com.syncv2library.Android.Constants.DatabaseSchemaVersion;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/** Upgrade to schema 2: the upload cache table. */
final class DatabaseSchema802 {

    private DatabaseSchema802() {
    }

    static void performUpgrade(DatabaseSchemaVersion fromVersion) throws OfflineObjectsException {
        // IF NOT EXISTS makes the step safe to repeat. Because object_name is the primary key,
        // each object has at most one cached row.
        KSSyncDatabaseHelper.executeQuery("CREATE TABLE IF NOT EXISTS [konysyncUPLOADCACHE] (object_name TEXT PRIMARY KEY, object_type TEXT, "
                + "request_body TEXT, request_id TEXT, request_context TEXT, no_of_reattempts INTEGER, last_attempted DATE);");
    }
}
