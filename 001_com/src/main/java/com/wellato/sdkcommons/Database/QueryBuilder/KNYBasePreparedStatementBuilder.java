package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class KNYBasePreparedStatementBuilder {

    final String _tableName;
    String _queryPrefix;
    KNYBulkInsertColumnValuesBuilder _bulkInsertColumnValues;
    List<LinkedHashMap<String, Object>> _insertValuesMap;

    List<LinkedHashMap<String, Object>> _whereConditionMap;
    KNYWhereConditionBuilder _whereConditionBuilder;
    List<LinkedHashMap<String, Object>> _likeConditionMap;
    int _limit;
    int _offsetForLimit;
    KNYPreparedStatement _statement;
    private String _whereConditionAsAString;
    private Boolean _skipValidation;
    List<String> _projectionColumns;
    List<HashMap<String, Object>> _orderByMap;
    List<LinkedHashMap<String, Object>> _updateColumnsMap;

    KNYBasePreparedStatementBuilder(String tableName) {
        _tableName = tableName;
        _skipValidation = false;
        _limit = Integer.MAX_VALUE;
        _offsetForLimit = 0;
    }

    /**
     * @param values      the list of key/values from which to create the column=value string
     * @param separator   separator separating each pair(keyword). E.g," , " or " AND "
     * @param conditional relational operator between the key and value. E.g:(for least),we can use conditional operators like "=", "<", ">", "LIKE", etc
     * @return String column=value pairs with given separator.
     */
    static String getColumnAndPlaceholderSubstring(List<LinkedHashMap<String, Object>> values, String conditional, String separator) {
        StringBuilder preparedStatementSubstring = new StringBuilder("");
        if (values != null && !values.isEmpty()) {

            // build a substring such as "[keyname] = ? AND "
            int i = 0;
            for (; i < (values.size() - 1); i++) {
                Set<String> columnNameSet = values.get(i).keySet();
                preparedStatementSubstring.append('[').append(columnNameSet.iterator().next()).append("] ");

                preparedStatementSubstring.append(conditional);
                preparedStatementSubstring.append(" ? ").append(separator).append(' ');
            }

            // append last key/value pair in the columnValuesPair
            Set<String> columnNameSet = values.get(i).keySet();
            preparedStatementSubstring.append('[').append(columnNameSet.iterator().next()).append("] ");

            preparedStatementSubstring.append(conditional);
            preparedStatementSubstring.append(" ? ");
        }
        return preparedStatementSubstring.toString();
    }

    /**
     * @param sqlValues a list of LinkedHashMap containing column values (Key of LinkedHashMap is the Db
     *                  column name, and value is the column value)
     * @return valuesList List of sql objects for every column in valuesList.
     */
    private static ArrayList<Pair<KNYSQLType, Object>> getValuesListForPreparedStatements(List<LinkedHashMap<String, Object>> sqlValues) {
        ArrayList<Pair<KNYSQLType, Object>> valuesList = new ArrayList<>(32);
        if (sqlValues != null && !sqlValues.isEmpty()) {
            for (LinkedHashMap<String, Object> columnInfo : sqlValues) {
                Object value = columnInfo.get(columnInfo.keySet().iterator().next());
                KNYSQLType sqlType = convertObjectAttributeDataTypeToSQLType((ObjectAttributeDataType) columnInfo.get("dataType"));

                valuesList.add(new Pair<>(sqlType, value));
            }
        }
        return valuesList;
    }

    static void validateListOfMaps(List<LinkedHashMap<String, Object>> inputMaps) throws KNYDatabaseException {
        if (inputMaps == null) {
            return;
        }
        String errorMessage = "An element in the list is null or not an instance of map";
        for (Object currentObject : inputMaps) {
            if (!(currentObject instanceof LinkedHashMap)) {
                KNYLoggerUtility.getSharedInstance().logError(errorMessage);
                throw new KNYDatabaseException(2900,
                        "SDKCommonsDomain",
                        String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
            }
        }
    }

    static void validateInsertOrUpdateColumnsMap(List<LinkedHashMap<String, Object>> inputMaps) throws KNYDatabaseException {
        String errorMessage;
        if (inputMaps == null || inputMaps.isEmpty()) {
            errorMessage = "List is null or empty or not an instance of list";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new KNYDatabaseException(2900,
                    "SDKCommonsDomain",
                    String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
        }
        int ni = 0;
        for (Object currentObject : inputMaps) {
            if (!(currentObject instanceof LinkedHashMap)) {
                errorMessage = "An element in the list is null or not an instance of map";
                KNYLoggerUtility.getSharedInstance().logError(errorMessage);
                throw new KNYDatabaseException(2900,
                        "SDKCommonsDomain",
                        String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
            }
            if (!((LinkedHashMap) currentObject).isEmpty()) {
                ni++;
            }
        }
        if (ni == 0) {
            errorMessage = "All Maps in the list are empty";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new KNYDatabaseException(2900,
                    "SDKCommonsDomain",
                    String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
        }
    }

    static void validateProjectionColumns(List<String> projectionColumns) throws KNYDatabaseException {
        if (projectionColumns == null) {
            return;
        }
        String errorMessage = "An element in ProjectionColumns is null or not an instance of String";
        for (Object currentObject : projectionColumns) {
            if (!(currentObject instanceof String)) {
                KNYLoggerUtility.getSharedInstance().logError(errorMessage);
                throw new KNYDatabaseException(2900,
                        "SDKCommonsDomain",
                        String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
            }
        }
    }

    /**
     * @param objectType The dataType as ObjectAttributeDataType
     * @return sqlDataType The dataType as KNYSQLType
     */
    private static KNYSQLType convertObjectAttributeDataTypeToSQLType(ObjectAttributeDataType objectType) {
        KNYSQLType sqlDataType;
        switch (objectType) {
            case TEXT:
            case DATE:
                sqlDataType = KNYSQLType.SQLTEXT;
                break;
            case INTEGER:
            case BOOLEAN:
                sqlDataType = KNYSQLType.SQLINT;
                break;
            case BLOB:
                sqlDataType = KNYSQLType.SQLBLOB;
                break;
            case NUMERIC:
                sqlDataType = KNYSQLType.SQLREAL;
                break;
            default:
                sqlDataType = KNYSQLType.SQLDEFAULT;
        }
        return sqlDataType;
    }

    /**
     * @param whereCondition (where column_name = "11")  without "where" keyword
     * @return KNYBasePreparedStatementBuilder
     */
    public KNYBasePreparedStatementBuilder addWhereConditionAsAString(String whereCondition) {
        _whereConditionAsAString = whereCondition;
        return this;
    }

    /**
     * @param whereCondition list of LinkedHashMap<String,Object), in key value
     *                       pair (e.g:condition in "WHERE id = 2 AND name = 'Jack'" will be passed like
     *                       [ { id = 2 } , { "name = "Jack" } ] ).
     * @return KNYBasePreparedStatementBuilder object
     */
    public KNYBasePreparedStatementBuilder addWhereConditionMap(List<LinkedHashMap<String, Object>> whereCondition) {
        _whereConditionMap = whereCondition;
        return this;
    }

    /**
     * @param whereCondition KNYWhereConditionBuilder object
     * @return KNYBasePreparedStatementBuilder object
     */
    public KNYBasePreparedStatementBuilder addWhereConditionBuilder(KNYWhereConditionBuilder whereCondition) {
        _whereConditionBuilder = whereCondition;
        return this;
    }

    /**
     * @param orderByMap list of hashmap<String, Object>, in key value
     *                   pair (e.g:orderby condition in "order by id DESC, name ASC " will be
     *                   passed like [ { id = DESC } , { "name = ASC } ]).
     * @return KNYBasePreparedStatementBuilder object
     */
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        _orderByMap = orderByMap;
        return this;
    }

    /**
     * @param projectionColumns specific columns need to be considered for the query projectionColumns will be passed as 'columnName'.
     * @return KNYBasePreparedStatementBuilder object
     */
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        _projectionColumns = projectionColumns;
        return this;
    }

    /**
     * @param likeConditionMap a list of linkedHashMaps having key as column name and value as valued for
     *                         LIKEcondition (e.g:like condition in "WHERE id = 2 AND name like 'Jack%'" will
     *                         be passed like [ { id = 2 } , { "name = "'Jack%'" } ] ).
     * @return KNYBasePreparedStatementBuilder object
     */
    public KNYBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>> likeConditionMap) {
        _likeConditionMap = likeConditionMap;
        return this;
    }

    /**
     * @param updateColumnsMap a list of linkedHashMaps having key as column name and value as valued for update statement.
     * @return KNYBasePreparedStatementBuilder object
     */
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        _updateColumnsMap = updateColumnsMap;
        return this;
    }

    /**
     * @param insertValues a list of linkedHashMaps having key as column name and value as valued for insert statement.
     * @return KNYBasePreparedStatementBuilder object
     */
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValues) {
        _insertValuesMap = insertValues;
        return this;
    }

    /**
     * @param rowCount limit for maximum parameters to be considered in query
     * @param offset   start range for list of parameters to be considered in query
     * @return KNYBasePreparedStatementBuilder object
     */
    public KNYBasePreparedStatementBuilder addLimitCondition(int rowCount, int offset) {
        _limit = rowCount;
        _offsetForLimit = offset;
        return this;
    }

    /**
     * @param bulkInsertValuesBuilder _bulkInsertColumnValuesBuilder object
     * @return KNYBasePreparedStatementBuilder object
     */
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(KNYBulkInsertColumnValuesBuilder bulkInsertValuesBuilder) {
        _bulkInsertColumnValues = bulkInsertValuesBuilder;
        return this;
    }

    abstract public KNYPreparedStatement build() throws KNYDatabaseException;

    /**
     * Builds the where condition part of the query
     *
     * @return where condition (e.g. WHERE id = "2" AND name = "Jack")
     */
    String buildWhereCondition() {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        String whereCondition = "";
        if (_whereConditionBuilder != null) {
            // add the WHERE keyword, along with a placeholder
            whereCondition = "WHERE " + _whereConditionBuilder.getWhereCondition();
        } else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {

            // add the WHERE keyword, along with a placeholder
            String placeholder = getColumnAndPlaceholderSubstring(_whereConditionMap, "=", "AND");
            if (placeholder.length() > 0)
                whereCondition = "WHERE " + placeholder;

        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            // add the WHERE keyword, along with a placeholder
            String placeholder = getColumnAndPlaceholderSubstring(_likeConditionMap, "LIKE", "AND");
            if (placeholder.length() > 0)
                whereCondition = "WHERE " + placeholder;
        } else if (_whereConditionAsAString != null && _whereConditionAsAString.length() != 0) {
            whereCondition = "WHERE " + _whereConditionAsAString + ' ';
        }
        return whereCondition;
    }

    /**
     * Adds values to the statement to generate a prepared statement.
     *
     * @return list of values to be used in generating a prepared statement
     */
    ArrayList<Pair<KNYSQLType, Object>> getPreparedStatementValues() {
        ArrayList<Pair<KNYSQLType, Object>> valuesList = new ArrayList<>(32);
        if (_bulkInsertColumnValues == null) {
            valuesList.addAll(getValuesListForPreparedStatements(_insertValuesMap));
        } else {
            valuesList.addAll(_bulkInsertColumnValues.getPreparedStatementValues());
        }
        valuesList.addAll(getValuesListForPreparedStatements(_updateColumnsMap));

        if (_whereConditionBuilder != null) {
            //check for where condition
            valuesList.addAll(_whereConditionBuilder.getValues());
        } else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
            valuesList.addAll(getValuesListForPreparedStatements(_whereConditionMap));
        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            //check for like condition
            valuesList.addAll(getValuesListForPreparedStatements(_likeConditionMap));
        }
        return valuesList;
    }

    public void setSkipValidation() {
        _skipValidation = true;
    }

    boolean skipValidation() {
        return _skipValidation;
    }
}
