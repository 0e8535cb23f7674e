/*
 * Builds a SQL SELECT statement for one table from state held in the base builder: projection
 * columns, a where-condition builder or where/like condition maps, order-by maps, and a limit with
 * an offset. build() can validate that state first. It then assembles the query text in a fixed
 * order: prefix, columns, FROM, where text, ORDER BY, then LIMIT. The bound values go into a
 * string array, where values first and then limit and offset, and both are wrapped in a
 * KNYSelectPreparedStatement. Update and insert inputs are ignored with a warning, and the builder
 * is returned so chained calls still work.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KNYReadPreparedStatementBuilder extends KNYBasePreparedStatementBuilder {
    private final String TAG = KNYReadPreparedStatementBuilder.class.getName();

    public KNYReadPreparedStatementBuilder(String tableName) {
        super(tableName);
        this._queryPrefix = "SELECT ";
    }

    /**
     * A null distinctQuery throws NullPointerException when it is unboxed in the ternary.
     */
    public KNYReadPreparedStatementBuilder(String tableName, Boolean distinctQuery) {
        super(tableName);
        this._queryPrefix = (distinctQuery) ? "SELECT DISTINCT " : "SELECT ";
    }

    /**
     * Takes the value of each map's first key, in the LinkedHashMap's insertion order, so
     * [{age=30}, {name=Bob}] gives ["30", "Bob"]. A null value becomes the string "null". An empty
     * map makes next() throw NoSuchElementException, which build() wraps as error 2902.
     */
    private static String[] getStringifiedValuesArrayFromListOfHashMaps(List<LinkedHashMap<String, Object>> aHashMapList) {
        String[] values = new String[aHashMapList.size()];
        for (int i = 0; i < aHashMapList.size(); i++) {
            LinkedHashMap<String, Object> aHashMap = aHashMapList.get(i);
            String someKey = aHashMap.keySet().iterator().next();
            Object someValue = aHashMap.get(someKey);
            values[i] = String.valueOf(someValue);
        }
        return values;
    }

    /**
     * Only the second element of each pair is bound; its SQL type is dropped, and a null value
     * becomes "null".
     */
    private static String[] getStringifiedValuesArrayFromListOfPairs(List<Pair<KNYSQLType, Object>> aPairList) {
        String[] values = new String[aPairList.size()];
        for (int i = 0; i < aPairList.size(); i++) {
            values[i] = String.valueOf(aPairList.get(i).second);
        }
        return values;
    }

    /**
     * The value of the map's first key is matched without regard to case, so "desc_ignorecase"
     * gives "COLLATE NOCASE DESC ". Null, empty or any other text falls through to "ASC ". A value
     * that is not a String throws ClassCastException.
     */
    private static String getSortOrder(Map<String, Object> aMap) {
        String sortOrder = (String) aMap.get(aMap.keySet().iterator().next());
        if (sortOrder != null && !sortOrder.isEmpty()) {
            if (sortOrder.equalsIgnoreCase("DESC")) {
                return "DESC ";
            } else if (sortOrder.equalsIgnoreCase("ASC_IGNORECASE")) {
                return "COLLATE NOCASE ASC ";
            } else if (sortOrder.equalsIgnoreCase("DESC_IGNORECASE")) {
                return "COLLATE NOCASE DESC ";
            }
        }
        return "ASC ";
    }

    /**
     * The insert and bulk-insert overrides below follow the same pattern: they log a warning,
     * change no state and return this.
     */
    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> theColsListToBeEdited) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Read Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> theInsertValuesMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Read Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(KNYBulkInsertColumnValuesBuilder bulkInsertColumnValuesBuilder) {
        KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Read Builder.");
        return this;
    }

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // When skipValidation() is true, malformed maps reach buildQuery unchecked and fail
            // there as runtime exceptions instead.
            if (!skipValidation())
            {
                validateListOfMaps(_whereConditionMap);
                validateListOfMaps(_likeConditionMap);
                validateListOrderByMap(_orderByMap);
                validateProjectionColumns(_projectionColumns);
            }
            String columnsSubstring = buildQuery();
            _statement = new KNYSelectPreparedStatement(columnsSubstring,getPreparedStatementValuesForRead());
        } catch (KNYDatabaseException invalidSchemaException) {
            String logLine = "Building of query failed: Error : Invalid WhereCondition or LikeCondition or projectionColumns or OrderByMap, " + invalidSchemaException.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(logLine);
            throw invalidSchemaException;
        } catch (RuntimeException ex) {
            String logLine = "Building of query failed: Error :" + ex.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(logLine);

            String domainName = "SDKCommonsDomain";
            String msg = "An error occurred while building queries";

            KNYDatabaseException error = new KNYDatabaseException(2902, domainName, String.format("%s: %s", msg, ex.getMessage()), ex);
            throw error;
        }
        return _statement;
    }

    /**
     * Only checks that each element is a Map; a null element fails instanceof and raises 2900,
     * while a null list passes.
     */
    private void validateListOrderByMap(List<HashMap<String, Object>> orderByMap) throws KNYDatabaseException {
        if (orderByMap == null) {
            return;
        }

        for (Object anItem : orderByMap) {
            if (!(anItem instanceof Map)) {
                String msg = "An element in the list is null or not an instance of map";
                KNYLoggerUtility.getSharedInstance().logError(msg);
                String domainName = "SDKCommonsDomain";
                String logline = "Validation failed in prepared statement builder";
                throw new KNYDatabaseException(2900, domainName, String.format("%s: %s", logline, msg));
            }
        }
    }

    /**
     * Uses only one value source: the where-condition builder wins over the where map, which wins
     * over the like map. If both maps are set, only the where values are bound.
     */
    private String[] getPreparedStatementValuesForRead() {
        String[] values = new String[]{};

        if (_whereConditionBuilder != null) {
            values = getStringifiedValuesArrayFromListOfPairs(_whereConditionBuilder.getValues());
        } else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
            values = getStringifiedValuesArrayFromListOfHashMaps(_whereConditionMap);
        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            values = getStringifiedValuesArrayFromListOfHashMaps(_likeConditionMap);
        }

        // Integer.MAX_VALUE means no limit; this must match buildLimitClause so the count of
        // placeholders equals the count of values.
        if (_limit != Integer.MAX_VALUE) {
            return addLimitValuesToExistingValues(values);
        } else {
            return values;
        }
    }

    /**
     * Each fragment ends in a space so the next can follow directly. Example: columns [id, name],
     * table users, order {name=desc} and limit 10 give "SELECT [id], [name] FROM [users] ", then
     * the where text, then "ORDER BY [name] DESC LIMIT ? OFFSET ? ".
     */
    private String buildQuery() {
        StringBuilder queryBuilder = new StringBuilder(_queryPrefix);
        queryBuilder.append(buildProjectionColumnSubstring());
        queryBuilder.append(" FROM [");
        queryBuilder.append(_tableName);
        queryBuilder.append("] ");
        queryBuilder.append(buildWhereCondition());
        queryBuilder.append(buildOrderByClause());
        queryBuilder.append(buildLimitClause());
        return queryBuilder.toString();
    }

    /**
     * Names are wrapped in brackets, so ["a", "b"] becomes "[a], [b]"; a null or empty list
     * selects *.
     */
    private String buildProjectionColumnSubstring() {
        StringBuilder columnCreater = new StringBuilder("");
        if (_projectionColumns != null && !_projectionColumns.isEmpty()) {
            for (String aProjectionColumn : _projectionColumns) {
                columnCreater.append('[');
                columnCreater.append(aProjectionColumn);
                columnCreater.append("], ");
            }
            columnCreater.delete(columnCreater.length() - 2, columnCreater.length());// Deleting the last ', ' characters
        } else {
            columnCreater.append('*');
        }

        return columnCreater.toString();
    }

    private String buildOrderByClause() {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        StringBuilder orderBy = new StringBuilder("");

        if (_orderByMap != null && !_orderByMap.isEmpty()) {
            orderBy.append("ORDER BY ");
            // Each map gives its first key as the column and that key's value as the direction;
            // empty maps are skipped.
            for (Map<String, Object> orderBySequences : _orderByMap) {
                Set<String> orderByKey = orderBySequences.keySet();
                if (orderByKey.iterator().hasNext()) {
                    String orderByColumnName = orderByKey.iterator().next();
                    orderBy.append('[');
                    orderBy.append(orderByColumnName);
                    orderBy.append("] ");
                    orderBy.append(getSortOrder(orderBySequences));
                    orderBy.append(", ");
                }
            }
            // The space that follows each direction survives this trim, so LIMIT can be appended
            // directly.
            orderBy.delete(orderBy.length() - 2, orderBy.length());// Deleting the last ', ' characters
        }

        return orderBy.toString();
    }

    /**
     * Both numbers are bound as parameters and are supplied last by
     * addLimitValuesToExistingValues.
     */
    private String buildLimitClause() {
        if (_limit != Integer.MAX_VALUE) {
            return "LIMIT ? OFFSET ? ";
        }

        return "";
    }

    /**
     * Appends limit and then offset as strings, so ["30"] with limit 10 and offset 20 becomes
     * ["30", "10", "20"].
     */
    private String[] addLimitValuesToExistingValues(String[] values) {
        List<String> combinedValuesList;
        if (values != null && values.length > 0) {
            combinedValuesList = new ArrayList<>(Arrays.asList(values));
        } else {
            combinedValuesList = new ArrayList<>();
        }
        combinedValuesList.add(String.valueOf(_limit));
        combinedValuesList.add(String.valueOf(_offsetForLimit));
        Object[] agrsArray = combinedValuesList.toArray();
        // toArray() returns Object[], so copyOf with String[].class is needed to produce an actual
        // String[].
        return Arrays.copyOf(agrsArray, agrsArray.length, String[].class);
    }
}
