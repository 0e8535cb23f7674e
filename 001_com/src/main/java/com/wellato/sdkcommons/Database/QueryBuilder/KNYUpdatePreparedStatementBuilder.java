/*
 * Turns an update columns map plus optional where and like conditions into a
 * KNYCUDPreparedStatement. Columns and conditions are added through the base builder. build
 * validates them, then joins the prefix, the column assignments and the where clause, and pairs
 * the query with the base builder's values. Order-by, insert values and bulk insert calls are
 * overridden to only log a warning and are ignored.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds "UPDATE [table] SET [column] = ? , ... WHERE ..." from the update columns map and the where condition.
 */
public class KNYUpdatePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    public KNYUpdatePreparedStatementBuilder(String tableName) {
        super(tableName);
        // Kept in _queryPrefix so that build can append the assignments right after SET; for
        // example, table "users" gives "UPDATE [users] SET ".
        _queryPrefix = "UPDATE [" + tableName + "] SET ";
    }

    /**
     * These calls return this instead of throwing, so a builder chain still runs, with the
     * unsupported part dropped.
     */
    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Update Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValues) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Update Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(KNYBulkInsertColumnValuesBuilder bulkInsertValuesBuilder) {
        KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Update Builder.");
        return this;
    }

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // All three maps are checked before any text is built, so an invalid one stops the
            // build before _statement changes.
            validateInsertOrUpdateColumnsMap(_updateColumnsMap);
            validateListOfMaps(_whereConditionMap);
            validateListOfMaps(_likeConditionMap);
            // Joins the prefix, each update column written with "=" and its placeholder and
            // separated by ",", and the where clause built by the base builder.
            String query = _queryPrefix + getColumnAndPlaceholderSubstring(_updateColumnsMap, "=", ",") + buildWhereCondition();
            _statement = new KNYCUDPreparedStatement(query, getPreparedStatementValues());
        } catch (KNYDatabaseException exp) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error : Invalid update columns, whereCondition or likeCondition, " + exp.getMessage());
            throw exp;
        } catch (RuntimeException exp) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error :" + exp.getMessage());
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", exp.getMessage()), exp);
        }
        return _statement;
    }
}
