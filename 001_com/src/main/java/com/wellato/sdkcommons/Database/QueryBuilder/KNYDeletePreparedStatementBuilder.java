/*
 * Produces a parameterised DELETE statement for one table, reusing the base builder's where and
 * like condition handling. The constructor fixes the query prefix. Each base method with no
 * meaning for a delete (ordering, projection, update or insert values, limit, bulk insert) is
 * overridden to log a warning and return this without storing anything, so chained calls still
 * run. build validates the condition maps, appends the where clause to the prefix and wraps the
 * text and values in a KNYCUDPreparedStatement.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class KNYDeletePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    private static final String TAG = KNYDeletePreparedStatementBuilder.class.getName();

    //region Public methods
    public KNYDeletePreparedStatementBuilder(String tableName) {
        super(tableName);
        // The table name goes in square brackets, so table users gives the prefix "DELETE FROM
        // [users] ", with a trailing space ready for the where clause.
        _queryPrefix = "DELETE FROM [" + tableName + "] ";
    }
    //endregion

    //region Builder override methods
    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        // The argument is dropped, and returning this keeps a builder chain going.
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValues) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addLimitCondition(int rowCount, int offset) {
        KNYLoggerUtility.getSharedInstance().logWarning("Limit condition can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(KNYBulkInsertColumnValuesBuilder bulkInsertValuesBuilder) {
        KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Delete Builder.");
        return this;
    }

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            validateListOfMaps(_whereConditionMap);
            validateListOfMaps(_likeConditionMap);
            String query = buildQuery();
            _statement = new KNYCUDPreparedStatement(query, getPreparedStatementValues());
        } catch (KNYDatabaseException exp) {
            String errDesc = "Building of query failed: Error : Invalid whereCondition or likeCondition, " + exp.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errDesc);
            throw exp;
        } catch (RuntimeException exp) {
            String errDesc = "Building of query failed: Error :" + exp.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errDesc);
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", exp.getMessage()), exp);
        }
        return _statement;
    }
    //endregion

    //region private methods
    private String buildQuery() {
        // Only the where clause is appended. Ordering and limit parts never appear, because the
        // overrides above discard them.
        StringBuilder query = new StringBuilder(_queryPrefix);
        query.append(buildWhereCondition());
        return query.toString();
    }
    //endregion
}
