package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class KSQueryBuilder {

    private String sqlQueryType;
    private String tableName;
    private List<String> columnNames;
    private Map<String, Object> primaryKeys;
    private String whereCondition;
    private List<Map<String, String>> orderByMap;

    private static final String TAG = KSQueryBuilder.class.getName();

    /**
     * KSQueryBuilder:KSQueryBuilder() Constructor is used to create Query Builder instance
     *
     * @throws KNYDatabaseException if the query type or object name is null or empty
     */
    public KSQueryBuilder(KSSQLQueryType queryType, String objectName) throws KNYDatabaseException {

        if (queryType == null || CommonUtils.isNullOrEmptyString(objectName)) {
            SyncLogger.getSharedInstance().logError(TAG, "Error: QueryType or Object name cannot be null or empty");
            throw new KNYDatabaseException(2300,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "An error occurred in the ORM operation",
                            "QueryType or Object name cannot be null or empty"));
        }

        this.sqlQueryType = getSQLQueryTypeString(queryType);
        this.tableName = objectName;
    }

    /**
     * List<String>:addColumns() API can be called from Android application code to add list of column names
     *
     * @return KSQueryBuilder object
     */
    public KSQueryBuilder addColumns(List<String> columnNames) {
        this.columnNames = columnNames;
        return this;
    }

    /**
     * Map<String,Object>:addPrimaryKeys() API can be called from Android application code to add map containg key-value pair for primary keys
     *
     * @return KSQueryBuilder Object
     */
    public KSQueryBuilder addPrimaryKeys(Map<String, Object> primaryKeys) {
        this.primaryKeys = primaryKeys;
        return this;
    }

    /**
     * String:addWhereCondition() API can be called from Android application code to get the condition after WHERE in SQL query to be created
     *
     * @return KSQueryBuilder Object
     */
    public KSQueryBuilder addWhereCondition(String whereCondition) {
        this.whereCondition = whereCondition;
        return this;
    }

    /**
     * List<Map<String, String>>:addOrderByCondition() API can be called from Android application code to conditions after ORDER  BY  in SQL query to be created
     *
     * @return KSQueryBuilder Object
     */
    public KSQueryBuilder addOrderByCondition(List<Map<String, String>> orderByMap) {
        this.orderByMap = orderByMap;
        return this;
    }

    /**
     * String:build() API can be called from Android application code to create SQL query string
     *
     * @return String
     * @throws KNYDatabaseException if a primary key or order by column is invalid
     */
    public String build() throws KNYDatabaseException {
        StringBuilder sqlBuilder = new StringBuilder(sqlQueryType);
        if (this.columnNames == null || this.columnNames.isEmpty()) {

            sqlBuilder.append(" *");
        } else {
            boolean appendComma = false;
            for (String columnName : this.columnNames) {

                if (columnName == null || columnName.isEmpty()) {
                    continue;
                }

                if (appendComma) {
                    sqlBuilder.append(',');
                }

                sqlBuilder.append(' ');
                sqlBuilder.append(columnName);

                appendComma = true;
            }
        }

        sqlBuilder.append(" FROM ");
        sqlBuilder.append(this.tableName);

        boolean primaryKeyExists = false;
        if (this.primaryKeys != null && !this.primaryKeys.isEmpty()) {
            primaryKeyExists = true;
        }

        if (primaryKeyExists) {

            boolean firstCondition = true;
            for (Map.Entry<String, Object> pk : this.primaryKeys.entrySet()) {
                if (pk.getKey() == null || CommonUtils.isNullOrEmptyString(pk.getKey())) {
                    SyncLogger.getSharedInstance().logError(TAG, "Primary key can not be null");
                    throw new KNYDatabaseException(2305,
                            "OfflineObjectsError", "Primary key values cannot be null or empty");
                }

                if (pk.getValue() == null || CommonUtils.isNullOrEmptyString(pk.getValue().toString())) {
                    SyncLogger.getSharedInstance().logError(TAG, "value of Primary key " + pk.getKey() + " cannot be null or empty");
                    throw new KNYDatabaseException(2305,
                            "OfflineObjectsError", String.format("%s: %s", "Primary key values cannot be null or empty", pk));
                }
                if (firstCondition) {
                    sqlBuilder.append(" WHERE ");
                    firstCondition = false;
                } else {
                    sqlBuilder.append(" AND ");
                }

                sqlBuilder.append(pk.getKey());
                sqlBuilder.append('=');
                sqlBuilder.append(" '");
                // single quotes are doubled so the value stays inside the SQL string literal
                sqlBuilder.append(pk.getValue().toString().replace("'", "''"));
                sqlBuilder.append('\'');

            }
        } else {
            if (!CommonUtils.isNullOrEmptyString(this.whereCondition)) {
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append(this.whereCondition);
            }
        }

        if (this.orderByMap != null && !this.orderByMap.isEmpty()) {

            boolean firstOrderBy = true;
            for (Map<String, String> orderBy : this.orderByMap) {

                if (orderBy.isEmpty()) {
                    continue;
                }

                String propertyName = orderBy.keySet().iterator().next();
                String order = orderBy.get(propertyName);

                if (CommonUtils.isNullOrEmptyString(propertyName)) {
                    SyncLogger.getSharedInstance().logError(TAG, "Column names can not be null or empty in orderByMap");
                    throw new KNYDatabaseException(2306,
                            "OfflineObjectsError", "Property or column names cannot be null or empty in orderByMap option");
                }

                if (CommonUtils.isNullOrEmptyString(order) || !order.matches("(?i)ASC|DESC")) {
                    order = "ASC";
                }

                if (firstOrderBy) {
                    sqlBuilder.append(" ORDER BY ");
                    firstOrderBy = false;
                } else {
                    sqlBuilder.append(", ");
                }
                sqlBuilder.append(propertyName);
                sqlBuilder.append(' ');
                sqlBuilder.append(order);
            }
        }

        sqlBuilder.append(';');

        return sqlBuilder.toString();
    }

    private static String getSQLQueryTypeString(KSSQLQueryType queryType) {

        switch (queryType) {
            case Select:
                return "SELECT";
            default:
                SyncLogger.getSharedInstance().logInfo(TAG, "queryType doesn't match with support SQL query type");
                throw new UnsupportedOperationException("Trying to build a query type that is not supported by Query Builder");
        }
    }
}
