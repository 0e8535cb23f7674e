/*
 * Wraps one ISQLiteDatabaseHelper behind a fixed set of calls. initializeDatabase is the only way
 * to get an instance: it picks the encrypted or plain helper once, and every later call goes
 * straight to that helper. Single-statement and AsTransaction calls pass rollbackOnError as true,
 * while the plain list calls pass false.
 */
package com.wellato.sdkcommons.Database;

import android.content.Context;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The database of a caller: encrypted when the connection options hold a "deviceDbEncryptionKey", plain otherwise.
 * The "AsTransaction" methods roll back all statements when one fails; the others keep the ones that succeed.
 */
public class KNYDatabaseAPI {

    /**
     * Chosen once in initializeDatabase and never replaced, so an instance stays plain or
     * encrypted for its whole life.
     */
    private final ISQLiteDatabaseHelper databaseHelper;

    /**
     * Private, so callers can only get an instance through initializeDatabase.
     */
    private KNYDatabaseAPI(ISQLiteDatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static KNYDatabaseAPI initializeDatabase(Context context, String databaseName,
                                                    HashMap<String, Object> connectionOptions) throws KNYDatabaseException {
        // The options check alone decides between the two helpers; when it fails, the database
        // opens without encryption instead of raising an error.
        if (KNYDatabaseUtility.areConnectionOptionsValid(connectionOptions)) {
            String encryptionKey = (String) connectionOptions.get("deviceDbEncryptionKey");
            return new KNYDatabaseAPI(SQLiteCipherDatabaseHelper.setupDBWithEncryption(context, databaseName, encryptionKey));
        }
        return new KNYDatabaseAPI(SQLiteAndroidDatabaseHelper.getDBInstance(context, databaseName));
    }

    public List<HashMap<String, Object>> executeSelectQuery(String query) throws KNYDatabaseException {
        return databaseHelper.executeSelectQuery(query);
    }

    public List<HashMap<String, Object>> executeSelectPreparedStatement(KNYPreparedStatement statement) throws KNYDatabaseException {
        // Only the statement's string values are bound for a select; its typed values are not used
        // on this path.
        return databaseHelper.executeSelectPreparedStatements(statement.getQuery(), statement.getStringValuesArray());
    }

    public void executeQuery(String query) throws KNYDatabaseException {
        // A single query still takes the rollback path, so its failure is handled as in the
        // AsTransaction methods.
        databaseHelper.executeQueries(Collections.singletonList(query), true);
    }

    public void executeQueries(List<String> queries) throws KNYDatabaseException {
        // With rollback off, the helper's contract logs a failing query and commits the remaining
        // ones.
        databaseHelper.executeQueries(queries, false);
    }

    public void executeQueriesAsTransaction(List<String> queries) throws KNYDatabaseException {
        databaseHelper.executeQueries(queries, true);
    }

    public void executePreparedStatement(KNYPreparedStatement statement) throws KNYDatabaseException {
        databaseHelper.executePreparedStatements(Collections.singletonList(statement), true);
    }

    public void executePreparedStatements(List<KNYPreparedStatement> statements) throws KNYDatabaseException {
        databaseHelper.executePreparedStatements(statements, false);
    }

    public void executePreparedStatementsAsTransaction(ArrayList<KNYPreparedStatement> statements) throws KNYDatabaseException {
        databaseHelper.executePreparedStatements(statements, true);
    }
}
