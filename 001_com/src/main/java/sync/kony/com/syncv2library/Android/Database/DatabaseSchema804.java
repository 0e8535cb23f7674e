/*
 * Creates the konysyncBLOBMANAGER table, which BinaryDownloadDatabaseHelper uses to map blob ids
 * to downloaded file paths and states.
 */
package sync.kony.com.syncv2library.Android.Database;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/** Upgrade to schema 4: the table of downloaded binary files. */
final class DatabaseSchema804 {

    private DatabaseSchema804() {
    }

    static void performUpgrade() throws OfflineObjectsException {
        // IF NOT EXISTS allows reruns. filePath may not be null, and lastUpdatedTimeStamp takes
        // the time of the insert whenever a write leaves it out.
        KSSyncDatabaseHelper.executeQuery("CREATE TABLE IF NOT EXISTS [konysyncBLOBMANAGER] (id TEXT PRIMARY KEY, filePath TEXT NOT NULL, "
                + "state INTEGER, markForDeletion INTEGER, lastUpdatedTimeStamp TEXT DEFAULT CURRENT_TIMESTAMP);");
    }
}
