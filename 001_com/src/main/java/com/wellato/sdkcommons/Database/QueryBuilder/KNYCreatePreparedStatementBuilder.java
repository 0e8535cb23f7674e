/*
 * Turns an insert values map, and optionally bulk row values, into a KNYCUDPreparedStatement. The
 * caller adds columns through the base builder, then calls build. build validates the map, writes
 * the query text with buildQuery and pairs it with the base builder's prepared statement values.
 * The where, like and update clause methods are overridden to only log a warning, so such calls in
 * a chain are ignored.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds "INSERT INTO [table] ([column], ...) VALUES (?, ...)" from the insert values map,
 * one group of placeholders a row when bulk insert values are added.
 */
public class KNYCreatePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    public KNYCreatePreparedStatementBuilder(String tableName) {
        // The public constructor uses the plain insert keywords; the package-private one below
        // lets the insert-or-replace subclass supply its own.
        this(tableName, "INSERT INTO [");
    }

    KNYCreatePreparedStatementBuilder(String tableName, String insertKeywords) {
        super(tableName);
        // For example, table "events" gives "INSERT INTO [events] ", and buildQuery appends the
        // column list after this prefix.
        _queryPrefix = insertKeywords + tableName + "] ";
    }

    /**
     * Create statements have no where, like or update clauses; these calls log a warning and
     * return this, so a chain goes on with the clause dropped.
     */
    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionMap(List<LinkedHashMap<String, Object>> whereCondition) {
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionBuilder(KNYWhereConditionBuilder whereCondition) {
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>> likeConditionMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Like condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // The map is checked before any text is built, so an invalid map throws without
            // touching _statement.
            validateInsertOrUpdateColumnsMap(_insertValuesMap);
            _statement = new KNYCUDPreparedStatement(buildQuery(), getPreparedStatementValues());
        } catch (KNYDatabaseException exp) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error : Invalid insert values, " + exp.getMessage());
            throw exp;
        } catch (RuntimeException exp) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error :" + exp.getMessage());
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", exp.getMessage()), exp);
        }
        return _statement;
    }

    private String buildQuery() {
        StringBuilder columns = new StringBuilder();
        StringBuilder placeholders = new StringBuilder();
        for (LinkedHashMap<String, Object> column : _insertValuesMap) {
            // One separator serves both lists, so column names and placeholders stay in step, with
            // one "?" for each column.
            String separator = columns.length() == 0 ? "" : ", ";
            // Each map in the list stands for one column, and only its first key is taken as the
            // column name.
            columns.append(separator).append('[').append(column.keySet().iterator().next()).append(']');
            placeholders.append(separator).append('?');
        }
        // Without bulk values one row is written. With them, the row count is the number of bulk
        // values divided by the number of columns; for example, 6 values over 3 columns gives 2
        // rows. Integer division drops a partial row, so 7 values over 3 columns also gives 2.
        int rowCount = _bulkInsertColumnValues == null ? 1
                : _bulkInsertColumnValues.getPreparedStatementValues().size() / _insertValuesMap.size();
        StringBuilder query = new StringBuilder(_queryPrefix).append('(').append(columns).append(") VALUES ");
        // Rows after the first are joined with ", ", giving for example "INSERT INTO [events]
        // ([a], [b], [c]) VALUES (?, ?, ?), (?, ?, ?)".
        for (int row = 0; row < rowCount; row++) {
            query.append(row == 0 ? "(" : ", (").append(placeholders).append(')');
        }
        return query.toString();
    }
}
