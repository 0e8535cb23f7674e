/*
 * Opens an SQLCipher database, either a named file or in memory, and runs SQL on it: batches of
 * plain statements, batches of bound prepared statements, single inserts that return a row id,
 * select queries and a table-existence check. Creation runs in this order: build the helper, load
 * the native libraries, then open a writable connection with the password. That connection is
 * stored in the sqliteDatabase field, and every later call uses it. Each write path wraps its work
 * in a transaction that is committed only when setTransactionSuccessful is reached, and rolled
 * back by endTransaction in a finally block otherwise. Failures surface as KNYDatabaseException
 * with numeric codes 2000 to 2007.
 */
package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * This ISQLiteDatabaseHelper implementation is for performing the persistent and in-memory DB operations.
 * Instantiate the persistent DB connection with DB password (encryption key) and execute the SQL commands.
 *
 * This class perform the below listed operations:
 * <ul>
 *     <li>
 *         Setup the DB connection</li>
 *     <li>Execute SQL, Prepared Statements.</li>
 * </ul>
 */
public class SQLiteCipherDatabaseHelper extends SQLiteOpenHelper implements ISQLiteDatabaseHelper {

    /**
     * The db version to create the persistent DB file.
     */
    private final static int DATABASE_VERSION = 1;

    /**
     * The max SQL cache size.
     */
    private final static int MAX_SQL_CACHE_SIZE = 100;

    /**
     * The SQLiteDatabase object.
     */
    private SQLiteDatabase sqliteDatabase;

    /**
     * Initialize/ create the default database.
     * @param databaseName the database name.
     */
    private SQLiteCipherDatabaseHelper(final Context context, String databaseName) {
        // Passes a null cursor factory and the fixed version 1; nothing is opened here, the
        // connection is opened later by setDatabaseWithDBEncryption.
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * Creates a helper for the given database, opened with the given encryption key.
     */
    public static ISQLiteDatabaseHelper setupDBWithEncryption(final Context context, final String databaseName,
                                                              final String dbPassword) throws KNYDatabaseException {
        // Locking on the class object serialises creation with the unencrypted getDBInstance
        // overload, which holds the same lock; each call still builds a new helper and nothing is
        // cached.
        synchronized (SQLiteCipherDatabaseHelper.class) {
            return getDBInstance(context, databaseName, dbPassword);
        }
    }

    /**
     * Creates a new DB connection for the given database and password.
     */
    private static ISQLiteDatabaseHelper getDBInstance(final Context context,
                                                       final String databaseName, final String dbPassword)
            throws KNYDatabaseException {
        // Kept as a separate step so both public entry points share one path; the unencrypted
        // overload reaches it with a null password.
        return createDBConnection(context, databaseName, dbPassword);
    }

    /**
     * Creates a helper for the given database without an encryption key.
     */
    public static ISQLiteDatabaseHelper getDBInstance(final Context context,
                                                      final String databaseName) throws KNYDatabaseException {
        synchronized (SQLiteCipherDatabaseHelper.class) {
            // A null password goes through unchanged for named databases, and is replaced by an
            // empty string only when the database name is null or empty.
            return getDBInstance(context, databaseName, null);
        }
    }

    /**
     * Instantiates the helper and opens the database; an empty database name creates an in-memory DB.
     */
    private static ISQLiteDatabaseHelper createDBConnection(final Context context, final String databaseName,
                                                             String dbPassword)
            throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteCipherDatabaseHelper...");
        final SQLiteCipherDatabaseHelper dbHelperInstance;
        try {
            // The constructor only records the name and version, so a RuntimeException here is
            // wrapped with code 2000 before any library loading or file access happens.
            dbHelperInstance = new SQLiteCipherDatabaseHelper(context, databaseName);
        } catch (RuntimeException e) {
            throw new KNYDatabaseException(2000,
                    "SDKCommonsDomain", "Error in initializing SQLiteCipherDatabaseHelper..", e);
        }

        // For a null or empty name the password is forced to an empty string, whatever the caller
        // passed, and no file path is logged.
        if (KNYCommonUtility.isNullOrEmptyString(databaseName)) {
            KNYLoggerUtility.getSharedInstance().logWarning("DB is created in memory." +
                    "defaulting connection options.");
            dbPassword = "";
        } else {
            // getDatabasePath is called only for a non-empty name, so this debug line shows the
            // on-disk file that getWritableDatabase will open or create.
            KNYLoggerUtility.getSharedInstance().logDebug("DBPath: "
                    + context.getDatabasePath(databaseName).getAbsolutePath());
        }
        // Opening happens before the helper is returned, so a caller never receives an instance
        // whose sqliteDatabase field is still null.
        setDatabaseWithDBEncryption(dbHelperInstance, dbPassword, context);
        return dbHelperInstance;
    }

    /**
     * Loads the SQLCipher libraries and opens the writable database with the given password.
     */
    private static void setDatabaseWithDBEncryption(final SQLiteCipherDatabaseHelper dbHelperInstance,
                                                    final String dbPassword, final Context context)
            throws KNYDatabaseException {
        // The native libraries must be loaded before getWritableDatabase, which needs them to open
        // the encrypted file.
        loadSQLCipherLibs(context);
        try {
            // This assignment is the only place sqliteDatabase is set; a wrong key or unreadable
            // file throws a RuntimeException here, which becomes code 2006.
            dbHelperInstance.sqliteDatabase = dbHelperInstance.getWritableDatabase(dbPassword);
        } catch (RuntimeException e) {
            KNYLoggerUtility.getSharedInstance().
                    logFatal("Failed to open or create database. Please provide a valid encryption key");
            throw new KNYDatabaseException(2006,
                    "SDKCommonsDomain",
                    String.format("%s: %s", "Failed to open or create database",
                            e.getMessage()), e);
        }
    }

    /**
     * Load the required SQL Cipher libraries.
     * @param context, context used to load the libraries.
     * @throws KNYDatabaseException, throws a specified exception
     * whenever failed to load the SQL Cipher libs.
     */
    private static void loadSQLCipherLibs(final Context context) throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug("Loading the SQL Cipher libraries..");
        // Only the primary ABI string is checked; when it is null the switch is skipped and only
        // SQLiteDatabase.loadLibs runs.
        final String deviceArch = Build.CPU_ABI;
        try {
            if (deviceArch != null) {
                switch (deviceArch) {
                    // For the four ARM and 32-bit x86 ABIs the crypto_1_0_0 library is loaded
                    // first, ahead of loadLibs below.
                    case "arm64-v8a":
                    case "x86":
                    case "armeabi":
                    case "armeabi-v7a":
                        KNYLoggerUtility.getSharedInstance().logDebug("The CPU config of the device is ARM or x86");
                        System.loadLibrary("crypto_1_0_0");
                        break;
                    // On x86_64 no extra library is loaded, and loading goes straight on to
                    // loadLibs.
                    case "x86_64":
                        KNYLoggerUtility.getSharedInstance()
                                .logDebug("The CPU config of the device is x86_64, " +
                                        "not bundling FIPS complaint library");
                        break;
                    default:
                        // Any other ABI string, for example mips, stops here with code 2007 before
                        // loadLibs is called.
                        throw new KNYDatabaseException(2007,
                                "SDKCommonsDomain",
                                "Failed to load the SQLCipher libraries");
                }
            }

            SQLiteDatabase.loadLibs(context);

        } catch (RuntimeException sqlCipherLoadException) {
            // Failures thrown as RuntimeException by System.loadLibrary or loadLibs are reported
            // with the same code 2007, with the cause's message appended.
            throw new KNYDatabaseException(2007,
                    "SDKCommonsDomain",
                    String.format("%s: %s",
                            "Failed to load the SQLCipher libraries", sqlCipherLoadException.getMessage()),
                    sqlCipherLoadException);
        }
    }

    /**
     * Helper method to execute SQL select queries on persistent/ in-memory DB.
     * @param dbObject the instance of db.
     * @param sqlQuery the select query to execute.
     * @param arguments the binding arguments.
     * @return return the result as sequence of hash map.
     * @throws KNYDatabaseException throws KNYDatabaseException, when the select statement fails.
     */
    private static List<HashMap<String, Object>> executeRawQuery(final SQLiteDatabase dbObject, final String sqlQuery,
                                                                 final String... arguments)
            throws KNYDatabaseException {

        Cursor cursor = null;
        // Each element of the result is one row, keyed by column name; a query that matches no
        // rows returns an empty list, not null.
        List<HashMap<String, Object>> selectStatementResult = new ArrayList<HashMap<String, Object>>(32);

        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing raw select query: "
                    + sqlQuery + ", with arguments: " + (arguments != null ? Arrays.toString(arguments) : ""));
            // The arguments fill the ? placeholders in order; executeSelectQuery passes none, so
            // its SQL must carry no placeholders.
            cursor = dbObject.rawQuery(sqlQuery, arguments);
            // After moveToFirst on an empty cursor, isAfterLast is already true, so the loop body
            // never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String, Object> selectElementHashMap = new HashMap<String, Object>(32);
                int columnIndexForValue;
                for (String columnName : cursor.getColumnNames()) {
                    // The index is looked up by name, so if two result columns share a name, both
                    // lookups hit the same index and the map keeps a single entry.
                    columnIndexForValue = cursor.getColumnIndex(columnName);
                    switch (cursor.getType(columnIndexForValue)) {
                        case Cursor.FIELD_TYPE_FLOAT:
                            selectElementHashMap.put(columnName, cursor.getDouble(columnIndexForValue));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            // The value is narrowed when it fits in an int: 42 is stored as
                            // Integer 42, while 3000000000 casts to -1294967296, fails the
                            // comparison and is stored as a Long.
                            final long longValue = cursor.getLong(columnIndexForValue);
                            selectElementHashMap.put(columnName, longValue == (int) longValue
                                    ? (Object) Integer.valueOf((int) longValue) : (Object) Long.valueOf(longValue));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            // Blob bytes are decoded with the platform default charset, which
                            // matches how compileAndBindSQLiteStatement encodes SQLBLOB values.
                            selectElementHashMap.put(columnName, new String(cursor.getBlob(columnIndexForValue)));
                            break;
                        default:
                            // Text and SQL NULL both fall through to getString, so a NULL column
                            // appears in the map as a null value.
                            selectElementHashMap.put(columnName, cursor.getString(columnIndexForValue));
                            break;
                    }
                }
                selectStatementResult.add(selectElementHashMap);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException sqLiteException) {
            KNYLoggerUtility.getSharedInstance().
                    logDebug("Failed to executeRawQuery. Error: " + sqLiteException.getMessage());
            throw new KNYDatabaseException(2001,
                    "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while executing select query",
                            sqLiteException.getMessage()), sqLiteException);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return selectStatementResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void executeQueries(final List<String> sqlQueries, final boolean rollbackOnError)
            throws KNYDatabaseException {
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + sqlQueries);
            long startTime = System.currentTimeMillis();
            // The transaction is opened inside the try block, so the finally block always calls
            // endTransaction, which commits only if setTransactionSuccessful was reached.
            sqliteDatabase.beginTransaction();
            for (String query : sqlQueries) {
                try {
                    sqliteDatabase.execSQL(query);
                } catch (SQLiteException sqLiteException) {
                    // With rollback enabled, the first failing statement throws code 2003,
                    // skipping setTransactionSuccessful, so every earlier statement in the batch
                    // is rolled back.
                    if (rollbackOnError) {
                        KNYLoggerUtility.getSharedInstance().
                                logDebug("Failed to executeQuery in executeQueries " + sqLiteException.getMessage());
                        throw new KNYDatabaseException(2003,
                                "SDKCommonsDomain",
                                String.format("%s: %s",
                                        "An error occurred while executing a SQL transaction with rollback on error enabled",
                                        sqLiteException.getMessage()), sqLiteException);
                    } else {
                        // With rollback disabled, the failed statement is only logged and the loop
                        // goes on, so the rest of the batch still commits.
                        KNYLoggerUtility.getSharedInstance().
                                logWarning("An error occurred while executing a SQL transaction with no rollback on error enabled 2002 "
                                        + sqLiteException.toString());
                    }
                }
            }
            // This line is reached only when no exception escaped the loop, and it marks the
            // transaction for commit at endTransaction.
            sqliteDatabase.setTransactionSuccessful();
            KNYLoggerUtility.getSharedInstance().
                    logPerformance("KSDbPerf executeQueries " + KNYPerformanceUtils.getElapsedTimeSince(startTime));

        } finally {
            final SQLiteDatabase db = this.sqliteDatabase;
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs the statements in list order inside one transaction; a null list commits nothing,
     * because setTransactionSuccessful sits inside the null check.
     */
    @Override
    public void executePreparedStatements(final List<KNYPreparedStatement> preparedStatements, final boolean rollbackOnError) throws KNYDatabaseException {

        long startTime = System.currentTimeMillis();
        // Unlike executeQueries, the transaction begins before the try block, so a failure in
        // beginTransaction never reaches the endTransaction call.
        sqliteDatabase.beginTransaction();

        try {
            if (preparedStatements != null) {
                final int statementsCount = preparedStatements.size();
                for (int i = 0; i < statementsCount; i++) {
                    KNYPreparedStatement preparedStatement = preparedStatements.get(i);
                    // Errors are handled per statement by executePreparedStatement, which either
                    // throws to abort the whole batch or logs and returns so the loop continues.
                    executePreparedStatement(preparedStatement, rollbackOnError);
                }

                sqliteDatabase.setTransactionSuccessful();
                KNYLoggerUtility.getSharedInstance().
                        logPerformance("KSDbPerf executePreparedStatements " +
                                KNYPerformanceUtils.getElapsedTimeSince(startTime));
            }
        } finally {
            final SQLiteDatabase db = this.sqliteDatabase;
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Executes one statement without reading a result, and hands any Exception to
     * performRollbackOperation, which decides whether to throw or only log.
     */
    private void executePreparedStatement(final KNYPreparedStatement preparedStatement,
                                          final boolean rollbackOnError) throws KNYDatabaseException {
        try {
            String query = preparedStatement.getQuery();
            // The cast means only KNYCUDPreparedStatement instances can run; for any other type
            // the ClassCastException is caught below and handled like an SQL error.
            ArrayList<Pair<KNYSQLType, Object>> values = ((KNYCUDPreparedStatement) preparedStatement).getValuesWithType();
            // A null value list skips the statement entirely, with no log line and no error.
            if (values != null) {
                SQLiteStatement statement = compileAndBindSQLiteStatement(values, query);
                statement.execute();
            }

        } catch (Exception e) {
            performRollbackOperation(rollbackOnError, e);
        }
    }

    private long executeInsertPreparedStatement(final KNYPreparedStatement preparedStatement,
                                                final boolean rollbackOnError) throws KNYDatabaseException {

        // -1 is returned when the value list is null, or when an error is only logged because
        // rollback is disabled.
        long id = -1;
        try {
            String query = preparedStatement.getQuery();
            ArrayList<Pair<KNYSQLType, Object>> values = ((KNYCUDPreparedStatement) preparedStatement).getValuesWithType();
            if (values != null) {
                SQLiteStatement statement = compileAndBindSQLiteStatement(values, query);
                // executeInsert yields the new row id, which becomes this method's result.
                id = statement.executeInsert();
            }
        } catch (Exception e) {
            performRollbackOperation(rollbackOnError, e);
        }

        return id;
    }

    private SQLiteStatement compileAndBindSQLiteStatement(ArrayList<Pair<KNYSQLType, Object>> values,
                                                          final String query) {
        final SQLiteStatement compiledStatement = sqliteDatabase.compileStatement(query);
        KNYLoggerUtility.getSharedInstance().logDebug("Compiling SQL query to prepared statement: " + query);
        // SQLite parameter indexes start at 1, so index i binds the list element at i - 1; for
        // example, the first pair binds the first ? in the query.
        for (int i = 1; i <= values.size(); i++) {
            Pair<KNYSQLType, Object> value = values.get(i - 1);
            if (value == null) {
                // A null pair stops binding, and every later placeholder stays unbound, which
                // SQLite treats as NULL.
                break;
            }
            KNYSQLType knySQLType = value.first;
            switch (knySQLType) {
                case SQLTEXT:
                    // Each value is converted through String.valueOf first: the SQLINT case turns
                    // an Integer 7 into "7" and then 7L, while a non-numeric text throws
                    // NumberFormatException, which the callers' catch blocks handle.
                    compiledStatement.bindString(i, String.valueOf(value.second));
                    break;
                case SQLINT:
                    compiledStatement.bindLong(i, Long.valueOf(String.valueOf(value.second)));
                    break;
                case SQLREAL:
                    compiledStatement.bindDouble(i, Double.valueOf(String.valueOf(value.second)));
                    break;
                case SQLBLOB:
                    // Blobs are built from the value's string form using the platform default
                    // charset, not from raw bytes.
                    compiledStatement.bindBlob(i, String.valueOf(value.second).getBytes());
                    break;
                default:
                    // Any other type binds SQL NULL at this index and logs the type it did not
                    // recognise.
                    compiledStatement.bindNull(i);
                    KNYLoggerUtility
                            .getSharedInstance()
                            .logDebug("KNYSQLType: " + knySQLType.toString());
                    break;
            }
        }
        return compiledStatement;
    }

    private void performRollbackOperation(final boolean rollbackOnError, final Exception exception)
            throws KNYDatabaseException {
        // Throwing code 2003 lets the exception escape the batch loop and skip
        // setTransactionSuccessful, so endTransaction rolls the whole transaction back.
        if (rollbackOnError) {
            KNYLoggerUtility.getSharedInstance().logError("Failed to execute prepared statement. Error: " + exception.getMessage());
            throw new KNYDatabaseException(2003,
                    "SDKCommonsDomain",
                    String.format("%s: %s",
                            "An error occurred while executing a SQL transaction with rollback on error enabled",
                            exception.getMessage()), exception);
        } else {
            // When rollback is disabled, the code 2002 is written only into the warning text, and
            // the method returns normally.
            KNYLoggerUtility.getSharedInstance().
                    logWarning(String.format("%s: %s",
                            "An error occurred while executing a SQL transaction with no rollback on error enabled",
                            2002) + " "
                            + exception.toString());
        }
    }

    /**
     * Runs a single insert in its own transaction with rollback forced on, so any failure throws
     * instead of returning -1.
     */
    @Override
    public long executeSingleInsertStatement(final KNYPreparedStatement preparedStatement)
            throws KNYDatabaseException {

        long startTime = System.currentTimeMillis();
        long id;
        sqliteDatabase.beginTransaction();
        try {
            id = executeInsertPreparedStatement(preparedStatement, true);
            // This line is reached only if executeInsertPreparedStatement returned without
            // throwing, and it commits the insert at endTransaction.
            sqliteDatabase.setTransactionSuccessful();
            KNYLoggerUtility.getSharedInstance().
                    logPerformance("KSDbPerf executePreparedStatements " +
                            KNYPerformanceUtils.getElapsedTimeSince(startTime));

        } finally {
            final SQLiteDatabase db = this.sqliteDatabase;
            if (db != null) {
                db.endTransaction();
            }
        }

        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<HashMap<String, Object>> executeSelectQuery(final String sqlQuery)
            throws KNYDatabaseException {
        // No arguments are bound, so any ? placeholder in the query has nothing to fill it.
        return executeRawQuery(sqliteDatabase, sqlQuery);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<HashMap<String, Object>> executeSelectPreparedStatements(final String sqlQuery,
                                                                         final String... arguments)
            throws KNYDatabaseException {
        return executeRawQuery(sqliteDatabase, sqlQuery, arguments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Both lifecycle callbacks are empty, so opening a new file creates no schema, and the fixed
     * version 1 never triggers an upgrade.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {

    }

    @Override
    public boolean isTableFound(final String tableName) throws KNYDatabaseException {

        Cursor  cursor = null;
        try {
            // The table name is bound as a parameter, not concatenated into the SQL, and it is
            // matched against the tbl_name column of sqlite_master.
            cursor = sqliteDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[]{tableName});

            if (cursor != null) {

                // Any matching row gives true; DISTINCT collapses the index and trigger rows that
                // share the table's tbl_name into a single row.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (SQLiteException sqlCipherExp) {
            // A query failure is reported with code 2000, the same code used when construction
            // fails, and with the table name in the message.
            KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName + " table::" + sqlCipherExp.getMessage());
            throw new KNYDatabaseException(2000, "SDKCommonsDomain",
                    "Cannot find " + tableName + " table::", sqlCipherExp);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

}
