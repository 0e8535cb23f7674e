package com.wellato.sdkcommons.Database;

/**
 * The SQLite type a prepared statement value is bound as; SQLDEFAULT binds NULL.
 */
public enum KNYSQLType {
    SQLTEXT,
    SQLINT,
    SQLREAL,
    SQLBLOB,
    SQLDEFAULT
}
