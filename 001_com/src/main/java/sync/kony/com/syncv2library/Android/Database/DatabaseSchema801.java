/*
 * Adds a batchcontext TEXT column to konysyncOBJECTDELTACONTEXT when the table exists and lacks
 * that column. Running it again therefore changes nothing.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/** Upgrade of a database of the default schema: the delta context table gets its batch context column. */
final class DatabaseSchema801 {

    private DatabaseSchema801() {
    }

    static void performUpgrade() throws OfflineObjectsException {
        // A database without the table has nothing to upgrade.
        if (!KSSyncDatabaseHelper.checkIfTableExists("konysyncOBJECTDELTACONTEXT")) {
            return;
        }
        List<HashMap<String, Object>> columns = KSSyncDatabaseHelper.executeSelectQuery("PRAGMA table_info([konysyncOBJECTDELTACONTEXT]);");
        for (HashMap<String, Object> column : columns) {
            if ("batchcontext".equals(column.get("name"))) {
                return;
            }
        }
        KSSyncDatabaseHelper.executeQuery("ALTER TABLE [konysyncOBJECTDELTACONTEXT] ADD COLUMN batchcontext TEXT;");
    }
}
