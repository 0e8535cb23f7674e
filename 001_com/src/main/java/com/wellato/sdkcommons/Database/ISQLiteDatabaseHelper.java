package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.HashMap;
import java.util.List;

/**
 * A connection to a SQLite database, plain or encrypted.
 */
public interface ISQLiteDatabaseHelper {

    /**
     * Executes the queries in one transaction; with rollbackOnError a failing query rolls back all of them,
     * without it the failure is logged and the others are committed.
     */
    void executeQueries(List<String> sqlQueries, boolean rollbackOnError) throws KNYDatabaseException;

    /**
     * Executes the create, update and delete statements in one transaction, as {@link #executeQueries}.
     */
    void executePreparedStatements(List<KNYPreparedStatement> preparedStatements, boolean rollbackOnError) throws KNYDatabaseException;

    /**
     * @return the row id of the inserted row
     */
    long executeSingleInsertStatement(KNYPreparedStatement insertStatement) throws KNYDatabaseException;

    /**
     * @return one map of column name to value a row
     */
    List<HashMap<String, Object>> executeSelectQuery(String sqlQuery) throws KNYDatabaseException;

    List<HashMap<String, Object>> executeSelectPreparedStatements(String sqlQuery, String... queryParams) throws KNYDatabaseException;

    boolean isTableFound(String tableName) throws KNYDatabaseException;
}
