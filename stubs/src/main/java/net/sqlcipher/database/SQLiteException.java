/*
 * Stand-in for net.sqlcipher.database.SQLiteException of SQLCipher for Android (net.zetetic:android-database-sqlcipher):
 * the error of a failing SQL statement, thrown by the stand-in SQLiteDatabase in place of Android's.
 */
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
