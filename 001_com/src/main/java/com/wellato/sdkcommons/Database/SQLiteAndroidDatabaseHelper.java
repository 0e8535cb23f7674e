package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This class is a data access object and uses the helper methods provided by {@link SQLiteOpenHelper}. This class can be used as a
 * placeholder for multiple CRUD operations.
 */
public class SQLiteAndroidDatabaseHelper extends SQLiteOpenHelper implements ISQLiteDatabaseHelper {

    /**
     * Version of the database file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Maximum number of statements that can be in the cache at a time.
     * If more statements are held in cache, then older statements are removed and new statements are added.
     */
    private static final int MAX_SQL_CACHE_SIZE = 100;

    private SQLiteAndroidDatabaseHelper(Context context, String dbPath) {
        super(context, dbPath, null, DATABASE_VERSION);
    }

    /**
     * This method is used to create a new instance of the SQLiteHelper.
     *
     * @param dbPath DB file name or path. For in memory database, pass empty string "".
     * @return Instance of class implementing Database Helper interface
     * @throws KNYDatabaseException Database Exception if unable to create an instance of SQLiteHelper
     */
    public static ISQLiteDatabaseHelper getDBInstance(Context context, String dbPath)
            throws KNYDatabaseException {
        // Serializes construction only. Each call still builds a new helper, so this is not a
        // singleton.
        synchronized (SQLiteAndroidDatabaseHelper.class) {
            return createDBConnection(context, dbPath);
        }
    }

    /**
     * Init a {@link SQLiteAndroidDatabaseHelper} instance.
     *
     * @param context Context
     * @param dbPath  Database File Path
     * @return Instance of a {@link SQLiteAndroidDatabaseHelper} instance
     * @throws KNYDatabaseException Any exception during creation of Database connection
     */
    private static ISQLiteDatabaseHelper createDBConnection(Context context, String dbPath)
            throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteAndroidDatabaseHelper...");
        SQLiteAndroidDatabaseHelper dbHelper;

        // An empty dbPath gives an in-memory database
        if (KNYCommonUtility.isNullOrEmptyString(dbPath)) {
            KNYLoggerUtility.getSharedInstance().logDebug("DB is created in memory.");
        } else {
            KNYLoggerUtility.getSharedInstance().logDebug("DBPath: " + context.getDatabasePath(dbPath).getAbsolutePath());
        }

        dbHelper = new SQLiteAndroidDatabaseHelper(context, dbPath);

        //Checking for WAL specifically for emulators
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.PRODUCT.matches(".*_?sdk_?.*")) {
            KNYLoggerUtility.getSharedInstance().logDebug("Enabling Write Ahead Logging for emulators \"above API 28.");
            // Only runs on API 28+ builds whose product name matches the sdk pattern. It is set
            // before the first getWritableDatabase call, so the setting is in place when the
            // connection opens.
            dbHelper.setWriteAheadLoggingEnabled(false);
        }

        /**
         * Enable cached statements (Precompiled SQL) for better performance in executing insert statements.
         */
        dbHelper.getWritableDatabase().setMaxSqlCacheSize(MAX_SQL_CACHE_SIZE);
        KNYLoggerUtility.getSharedInstance().logDebug("Enabling cached statements with size: " + MAX_SQL_CACHE_SIZE);
        return dbHelper;
    }

    /**
     * Schema is created by callers through executeQueries, so nothing is done here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * DATABASE_VERSION stays at 1, so there is no migration step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    ////////////////
    // CUD APIs
    ////////////////
    @Override
    public void executeQueries(List<String> sqlQueries, boolean rollbackOnError) throws KNYDatabaseException {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + sqlQueries);
            long startTime = System.currentTimeMillis();
            db.beginTransaction();
            for (String sql : sqlQueries) {
                try {
                    db.execSQL(sql);
                } catch (SQLiteException e) {
                    // Throwing skips setTransactionSuccessful, so the finally block rolls back
                    // every statement already run in this batch. Otherwise the failing statement
                    // is logged and skipped. Only SQLiteException is caught here; any other
                    // exception also ends in a rollback.
                    if (rollbackOnError) {
                        KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeQuery in executeQueries " + e.getMessage());
                        throw new KNYDatabaseException(2003, "SDKCommonsDomain",
                                String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", e.getMessage()), e);
                    } else {
                        KNYLoggerUtility.getSharedInstance().logWarning(
                                String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled", 2002)
                                        + " " + e.toString());
                    }
                }
            }
            // endTransaction commits only if this line was reached.
            db.setTransactionSuccessful();
            KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executeQueries " + KNYPerformanceUtils.getElapsedTimeSince(startTime));
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void executePreparedStatements(List<KNYPreparedStatement> preparedStatementList, boolean
            rollbackOnError) throws KNYDatabaseException {
        SQLiteDatabase db = this.getWritableDatabase();
        long startTime = System.currentTimeMillis();
        db.beginTransaction();
        try {
            // A null list ends the transaction without marking it successful, and an empty list
            // commits an empty transaction; neither changes data.
            if (preparedStatementList != null) {
                for (int index = 0, count = preparedStatementList.size(); index < count; index++) {
                    KNYPreparedStatement preparedStatement = preparedStatementList.get(index);
                    executePreparedStatement(preparedStatement, db, rollbackOnError);
                }
                db.setTransactionSuccessful();
                KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " + KNYPerformanceUtils.getElapsedTimeSince(startTime));
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Executes a prepared statement.
     *
     * @param preparedStatement {@link KNYPreparedStatement} object
     * @param db                {@link SQLiteDatabase} object
     * @param rollbackOnError   If rollbackOnError is true, rollbacks when there is any error during the transaction
     */
    private void executePreparedStatement(KNYPreparedStatement preparedStatement, SQLiteDatabase db, boolean rollbackOnError)
            throws KNYDatabaseException {
        try {
            String query = preparedStatement.getQuery();
            // A statement that is not a KNYCUDPreparedStatement throws ClassCastException here;
            // the catch below treats it like any other execution error. A null argument list skips
            // the statement without an error.
            KNYCUDPreparedStatement cudPreparedStatement = (KNYCUDPreparedStatement) preparedStatement;
            ArrayList<Pair<KNYSQLType, Object>> args = cudPreparedStatement.getValuesWithType();

            if (args != null) {
                SQLiteStatement sqLiteStatement = compileAndBindSQLiteStatement(db, query, args);
                // The statement cache set up in createDBConnection lets repeated query strings
                // reuse their compiled form.
                sqLiteStatement.execute();
            }
        } catch (Exception e) {
            performRollbackOperation(rollbackOnError, e);
        }
    }
    /**
     * Executes a prepared insert statement and returns last inserted row ID.
     *
     * @param preparedStatement {@link KNYPreparedStatement} object
     * @param db                {@link SQLiteDatabase} object
     * @param rollbackOnError   If rollbackOnError is true, rollbacks when there is any error during the transaction
     */
    private long executeInsertPreparedStatement(KNYPreparedStatement preparedStatement, SQLiteDatabase db, boolean rollbackOnError)
            throws KNYDatabaseException {
        try {
            String query = preparedStatement.getQuery();
            KNYCUDPreparedStatement cudPreparedStatement = (KNYCUDPreparedStatement) preparedStatement;
            ArrayList<Pair<KNYSQLType, Object>> args = cudPreparedStatement.getValuesWithType();

            if (args != null) {
                SQLiteStatement sqLiteStatement = compileAndBindSQLiteStatement(db, query, args);
                return sqLiteStatement.executeInsert();
            }
        } catch (Exception e) {
            performRollbackOperation(rollbackOnError, e);
        }

        // Reached when the argument list is null, or when an error was only logged because
        // rollbackOnError is false.
        return -1;
    }

    @SuppressWarnings("UnusedReturnValue")
    @Override
    public long executeSingleInsertStatement(KNYPreparedStatement insertStatement) throws KNYDatabaseException {
        SQLiteDatabase db = this.getWritableDatabase();
        long startTime = System.currentTimeMillis();
        long insertedRowId = -1;
        db.beginTransaction();
        try {
            if (insertStatement != null) {
                // Always true, so any failure throws and the insert is rolled back. A null
                // statement returns -1 and commits nothing.
                insertedRowId = executeInsertPreparedStatement(insertStatement, db, true);
                db.setTransactionSuccessful();
                KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " + KNYPerformanceUtils.getElapsedTimeSince(startTime));
            }
        } finally {
            db.endTransaction();
        }
        return insertedRowId;
    }

    /**
     * Throwing here leaves the caller's loop before setTransactionSuccessful, so endTransaction
     * rolls back the whole batch. Returning instead lets the loop go on with the next statement,
     * and the rest can still commit.
     */
    private void performRollbackOperation(boolean rollbackOnError, Exception e) throws KNYDatabaseException {
        if (rollbackOnError) {
            KNYLoggerUtility.getSharedInstance().logError("Failed to execute prepared statement. Error: " + e.getMessage());
            throw new KNYDatabaseException(2003, "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", e.getMessage()), e);
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning(
                    String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled", 2002)
                            + " " + e.toString());
        }
    }

    /**
     * Method to compile SQLite query and binds values to compiled SQL statement.
     * @param db {@link SQLiteDatabase} object
     * @param query {@link String} SQLite query compatible for compiling and binding
     * @param values {@link ArrayList} of Pair KNYSQLType and values object
     */
    private SQLiteStatement compileAndBindSQLiteStatement(SQLiteDatabase db, String query,
                                                          ArrayList<Pair<KNYSQLType, Object>> values) {
        SQLiteStatement sqLiteStatement = db.compileStatement(query);
        KNYLoggerUtility.getSharedInstance().logDebug("Compiling SQL query to prepared statement: " +
                sqLiteStatement.toString());

        /**
         * Binding the values to SQLiteStatement.
         * Bind SQL Blob type datas also.
         */
        for (int index = 1; index <= values.size(); index++) {
            // SQLite bind indices start at 1 while the list starts at 0, so index 1 binds
            // values[0]. A null pair stops binding, and every later parameter stays unbound, which
            // SQLite reads as NULL.
            Pair<KNYSQLType, Object> sqlObjectPair = values.get(index - 1);
            if (sqlObjectPair == null) {
                break;
            }
            KNYSQLType knySQLType = sqlObjectPair.first;
            switch (knySQLType) {
                case SQLTEXT:
                    // String.valueOf turns a null value into the text "null", not SQL NULL. For
                    // SQLINT and SQLREAL that text, or any non-numeric text such as "3.5" for
                    // SQLINT, throws NumberFormatException, which the callers' catch sends to
                    // performRollbackOperation.
                    sqLiteStatement.bindString(index, String.valueOf(sqlObjectPair.second));
                    break;
                case SQLINT:
                    sqLiteStatement.bindLong(index, Long.valueOf(String.valueOf(sqlObjectPair.second)));
                    break;
                case SQLREAL:
                    sqLiteStatement.bindDouble(index, Double.valueOf(String.valueOf(sqlObjectPair.second)));
                    break;
                case SQLBLOB:
                    // Bytes use the platform default charset, the same one new String(byte[]) uses
                    // when blobs are read back in executeRawQuery, so text round-trips.
                    sqLiteStatement.bindBlob(index, String.valueOf(sqlObjectPair.second).getBytes());
                    break;
                default:
                    sqLiteStatement.bindNull(index);
                    KNYLoggerUtility.getSharedInstance().logDebug("KNYSQLType: " + knySQLType.toString());
                    break;
            }
        }

        return sqLiteStatement;
    }

    ////////////////
    // Query APIs
    ////////////////
    @Override
    public List<HashMap<String, Object>> executeSelectQuery(String sqlQuery) throws KNYDatabaseException {
        return executeRawQuery(this, sqlQuery);
    }

    @Override
    public List<HashMap<String, Object>> executeSelectPreparedStatements(String sqlQuery, String... queryParams) throws KNYDatabaseException {
        return executeRawQuery(this, sqlQuery, queryParams);
    }

    /**
     * This method is for executing "SELECT" query.
     *
     * @param dbHelper    {@link SQLiteAndroidDatabaseHelper}
     * @param sqlQuery    SQL query string with question mark to substitute values specified in <code>queryParams</code>.
     *                    e.g. "Select *  from Table where Field = ?".
     * @param queryParams Raw values to substitute placeholder '?'. Values are bound as strings.
     * @return Fetched {@link List<HashMap<String, Object>>} list from select operation
     * @throws KNYDatabaseException Any exception during execution of a select operation
     */
    private static List<HashMap<String, Object>> executeRawQuery(SQLiteAndroidDatabaseHelper dbHelper, String sqlQuery,
                                                                 String... queryParams) throws KNYDatabaseException {
        List<HashMap<String, Object>> tempList = new ArrayList<>(32);
        Cursor cursor = null;
        int columnIndex;
        int dataType;
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing raw select query: " + sqlQuery + ", with arguments: "
                    + (queryParams != null ? Arrays.toString(queryParams) : ""));
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sqlQuery, queryParams);
            // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and an empty list, not null, is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String, Object> tempHash = new HashMap<>(32);
                for (String columnName :
                        cursor.getColumnNames()) {
                    // Columns that share a name, as in a join, map to one index and one key, so
                    // only one value is kept.
                    columnIndex = cursor.getColumnIndex(columnName);
                    dataType = cursor.getType(columnIndex);
                    switch (dataType) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            long longValue = cursor.getLong(columnIndex);
                            // Integers that fit in an int come back as Integer, others as Long.
                            // For example, 5 gives Integer 5, but 3000000000 casts to -1294967296,
                            // fails the check and stays Long. Callers must accept both types.
                            tempHash.put(columnName, longValue == (int) longValue ? (Object) (int) longValue : longValue);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            tempHash.put(columnName, cursor.getDouble(columnIndex));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            tempHash.put(columnName, new String(cursor.getBlob(columnIndex)));
                            break;
                        default:
                            // Covers TEXT and NULL. A NULL column is stored as a null value under
                            // its key.
                            tempHash.put(columnName, cursor.getString(columnIndex));
                            break;
                    }
                }

                tempList.add(tempHash);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeRawQuery. Error: " + e.getMessage());
            throw new KNYDatabaseException(2001, "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while executing select query", e.getMessage()), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tempList;
    }

    ////////////////
    // Misc. APIs
    ////////////////

    /**
     * This method determines if the table is present in the database or not.
     *
     * @param tableName Name of the table.
     * @return boolean True if table present, false otherwise.
     * @throws KNYDatabaseException Any exception during checking presence of a table in database.
     */
    @Override
    public boolean isTableFound(String tableName) throws KNYDatabaseException {
        // Starts true and is cleared only when the query returns no rows.
        boolean found = true;
        Cursor cur = null;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            // Text comparison with = is case-sensitive, so the name must match the stored
            // spelling. Views also have their own name as tbl_name and count as found.
            cur = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[]{tableName});

            if (cur == null) {
                found = false;
            } else {
                if (cur.getCount() <= 0) {
                    found = false;
                }
                cur.close();
            }
        } catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName + " table::" + e.getMessage());
            throw new KNYDatabaseException(2000, "SDKCommonsDomain", "Cannot find " + tableName + " table::", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return found;
    }

}
