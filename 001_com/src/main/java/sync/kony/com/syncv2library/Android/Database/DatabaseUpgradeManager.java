/*
 * Brings the on-device sync database schema up to the newest known version. performUpgrade reads
 * the stored version through getDBSchemaVersion, which also creates the key/value properties table
 * when it is absent. It then runs the upgrade steps from that version onward, in order. A local
 * counter tracks the highest version whose steps finished, and the finally block writes it back
 * through updateDatabaseSchemaVersion, so a failure part way through still records progress and
 * the next run resumes from there.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;

import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DatabaseSchemaVersion;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;

public class DatabaseUpgradeManager {

    private static final String TAG = DatabaseUpgradeManager.class.getName();

    /**
     * performUpgrade: upgrades the database schema to the latest version if an upgrade is required.
     * The last successfully reached schema version is stored even when a later upgrade step fails.
     *
     * @throws OfflineObjectsException if an upgrade step fails
     */
    public static void performUpgrade() throws OfflineObjectsException {

        // Reading the version can itself throw error 2010 for an unreadable stored value, and that
        // error propagates before any step runs.
        final DatabaseSchemaVersion dbSchemaVersion = getDBSchemaVersion();
        if (dbSchemaVersion == DatabaseSchemaVersion.Version_None ||
                dbSchemaVersion == DatabaseSchemaVersion.getLatestVersion()) {

            SyncLogger.getSharedInstance().logInfo(TAG,"database schema upgrade is not required");

            return;
        }

        SyncLogger.getSharedInstance().logInfo(TAG,"database schema upgrade is required");

        // Zero means no step has finished yet, so the finally block writes nothing; each completed
        // step raises it to the version that step produces.
        int upgradedVersion = 0;

        try {

            // upgrade steps fall through so that every later step is applied as well
            switch (dbSchemaVersion) {
                // There is no break between cases: starting at Version_Default runs all three
                // steps in turn, starting at Version_2 runs the last two, and Version_3 or
                // Version_4 runs only the last.
                case Version_Default:
                    DatabaseSchema801.performUpgrade();
                    upgradedVersion = DatabaseSchemaVersion.Version_2.getValue();

                case Version_2:
                    // This step receives the starting version, so it can act differently when it
                    // runs as part of an upgrade that began at Version_Default.
                    DatabaseSchema802.performUpgrade(dbSchemaVersion);
                    upgradedVersion = DatabaseSchemaVersion.Version_3.getValue();

                case Version_3:

                case Version_4:

                    DatabaseSchema804.performUpgrade();
                    // After the final step the stored version becomes whatever getLatestVersion
                    // reports, not a fixed value.
                    upgradedVersion = DatabaseSchemaVersion.getLatestVersion().getValue();
                    break;
            }

        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG,"exception occured while upgarding the db " + e);
            // The step failure is wrapped as error 2009 with its cause kept, and the finally block
            // still runs before it propagates.
            throw new OfflineObjectsException(2009,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "An error occurred while upgrading database schema", e.getMessage()), e);
        } finally {

            // This runs on success and on failure alike; an exception that is not an
            // OfflineObjectsException skips the catch but still reaches here.
            if (upgradedVersion != 0) {
                updateDatabaseSchemaVersion(upgradedVersion);
                SyncLogger.getSharedInstance().logInfo("DatabaseUpgradeManager","Upgrade Successful");
            }
        }
    }

    /*
     * This function required to get the database schema version which is currently present in device
     */
    private static DatabaseSchemaVersion getDBSchemaVersion() throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logDebug(TAG,"getting database schema version");

        DatabaseSchemaVersion dbSchemaVersion;

        SyncLogger.getSharedInstance().logDebug(TAG,"checking for existence of [konysyncPROPERTIES] table");
        if (KSSyncDatabaseHelper.checkIfTableExists("[konysyncPROPERTIES]")) {
            SyncLogger.getSharedInstance().logDebug(TAG,"[konysyncPROPERTIES] table already exists");

            String[] querySelectionArgs = {"dbschemaversion"};
            KNYSelectPreparedStatement selectPreparedStatement = new KNYSelectPreparedStatement("SELECT * FROM [konysyncPROPERTIES] where key = ? ;", querySelectionArgs);

            List<HashMap<String, Object>> dbSchemaVersionList = KSSyncDatabaseHelper.executeSelectPreparedStatement(selectPreparedStatement);

            // The table exists but holds no version row, which yields Version_Default, so every
            // upgrade step runs.
            if (dbSchemaVersionList.size() == 0) {
                SyncLogger.getSharedInstance().logInfo(TAG,"no records to fetch from [konysyncPROPERTIES]");
                return DatabaseSchemaVersion.Version_Default;
            } else {
                try {
                    // The stored text is parsed as a position in DatabaseSchemaVersion.values(),
                    // that is, declaration order, and is not compared with getValue(); for example
                    // "2" selects the third declared constant.
                    dbSchemaVersion = DatabaseSchemaVersion.values()[Integer.parseInt(dbSchemaVersionList.get(0).get("value").toString())];
                } catch (RuntimeException e) {
                    SyncLogger.getSharedInstance().logError("DatabaseUpgradeManager","database schema upgrade failed");
                    // A non-numeric value, an index outside the enum, or a missing value column
                    // raises a RuntimeException above, which is reported here as error 2010.
                    throw new OfflineObjectsException(2010,
                            "OfflineObjectsError",
                            String.format("%s: %s",
                                    "Invalid database schema version found, cannot upgrade the database schema", e.getMessage()), e);
                }
            }
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG,"[konysyncPROPERTIES] table doesn't exist, so creating");
            // A missing properties table is treated as a database that has never been versioned,
            // so all upgrade steps will run.
            dbSchemaVersion = DatabaseSchemaVersion.Version_Default;
            // The key column is the primary key, so at most one row exists per key, including the
            // version row.
            String query = "CREATE TABLE IF NOT EXISTS [konysyncPROPERTIES] ( key TEXT PRIMARY KEY, value TEXT  ) ";
            KSSyncDatabaseHelper.executeQuery(query);
        }
        SyncLogger.getSharedInstance().logInfo(TAG,"returning dbschemaversion value as " + dbSchemaVersion);
        return dbSchemaVersion;
    }

    private static void updateDatabaseSchemaVersion(final int version) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logInfo(TAG,"updating database schema upgrade version into [konysyncPROPERTIES] table");

        // The SQL text comes from KSQueryGenerator; this method only logs and executes it, and any
        // failure propagates to the finally block of performUpgrade.
        String updateQuery = KSQueryGenerator.getDatabaseSchemaVersionUpdateQuery(version);

        SyncLogger.getSharedInstance().logDebug(TAG,"dataabse schema version update query is " + updateQuery);

        KSSyncDatabaseHelper.executeQuery(updateQuery);
    }
}
