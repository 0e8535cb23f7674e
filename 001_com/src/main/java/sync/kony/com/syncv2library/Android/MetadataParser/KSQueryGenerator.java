/*
 * Builds the SQL text the sync library runs against SQLite: checks for and lists tables, drops
 * them, counts rows, writes the schema version and composes WHERE conditions from column maps.
 * Values enter the text through SQLQueryCreator.sqlLiteral and column names in square brackets, so
 * the conditions are plain strings that callers can join with AND. The one statement made through
 * the prepared statement builder clears the pending change type of an acknowledged record's main
 * table row.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/** SQL text for the queries of the sync library on tables and rows. */
public final class KSQueryGenerator {

    private KSQueryGenerator() {
    }

    public static String getQueryForCheckingIfTableExists(String tableName) {
        // A row comes back only when the table exists, so an empty result means it does not.
        return "SELECT name FROM sqlite_master WHERE type = 'table' AND name = " + SQLQueryCreator.sqlLiteral(tableName) + ";";
    }

    public static String getSQLQueryForListingAllTables() {
        // Leaves out SQLite's own sqlite_ tables and Android's android_metadata table, so only the
        // other tables are listed.
        return "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata';";
    }

    public static List<String> getDropQueryForTables(List<String> tableNames) {
        List<String> queries = new ArrayList<>(tableNames.size());
        for (String tableName : tableNames) {
            // The name passes through CommonUtils.trimSquareBracketsFromTablename before it is
            // wrapped in brackets; IF EXISTS keeps a missing table from failing its statement.
            queries.add("DROP TABLE IF EXISTS [" + CommonUtils.trimSquareBracketsFromTablename(tableName) + "];");
        }
        return queries;
    }

    public static String getQueryForGettingTheNumberOfRowsInATable(String tableName, String whereCondition) {
        String query = "SELECT COUNT(*) AS recordCount FROM [" + CommonUtils.trimSquareBracketsFromTablename(tableName) + "]";
        // A null or empty condition counts every row; a condition such as x = 1 makes the query
        // end in WHERE x = 1;.
        if (!CommonUtils.isNullOrEmptyString(whereCondition)) {
            query += " WHERE " + whereCondition;
        }
        return query + ";";
    }

    /** The table of the object for raw SQL, in square brackets. */
    public static String getTableNameforSql(ObjectMetadata metadata, TableType tableType) {
        return "[" + CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), tableType) + "]";
    }

    /** The record of the given primary key whose replay sequence number compares to rowId with the operation. */
    public static String buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(Map<String, Object> primaryKeys, int rowId, String operation) {
        String condition = buildWhereConditionForColumnsWithDataAndJoinType(primaryKeys, "AND");
        // With no primary keys only the sequence test remains; e.g. {id=5}, 10 and < give [id] = 5
        // AND replaysequencenumber < 10, and the operation string is inserted as it is given.
        return (condition.isEmpty() ? "" : condition + " AND ") + "replaysequencenumber " + operation + " " + rowId;
    }

    public static String buildWhereConditionForColumnsWithDataAndJoinType(Map<String, Object> columns, String joinType) {
        StringBuilder condition = new StringBuilder();
        // A null or empty map gives an empty string, which callers test with isEmpty before adding
        // AND.
        if (columns != null) {
            for (Map.Entry<String, Object> column : columns.entrySet()) {
                // The join word goes only between terms, so one column gives none; the term order
                // follows the map's iteration order.
                if (condition.length() > 0) {
                    condition.append(' ').append(joinType).append(' ');
                }
                condition.append('[').append(column.getKey()).append(']');
                // A null value becomes IS NULL because = NULL never matches in SQL; e.g. {id=5,
                // code=null} with AND gives [id] = 5 AND [code] IS NULL.
                condition.append(column.getValue() == null ? " IS NULL" : " = " + SQLQueryCreator.sqlLiteral(column.getValue()));
            }
        }
        return condition.toString();
    }

    /** The history row of the record in options' primaryKeys that is kept as the only one (trackIntermediateUpdates off). */
    public static String whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(Map<String, Object> options) {
        // A missing primaryKeys entry leaves only the change type test.
        String condition = buildWhereConditionForColumnsWithDataAndJoinType((Map<String, Object>) options.get("primaryKeys"), "AND");
        // Matches rows whose change type is one of the two codes for a change whose intermediate
        // updates are not tracked.
        return (condition.isEmpty() ? "" : condition + " AND ") + "konysyncchangetype IN ("
                + SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode() + ", "
                + SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode() + ")";
    }

    public static String getDatabaseSchemaVersionUpdateQuery(int version) {
        // The version goes in as quoted text, e.g. 3 is written as '3'.
        return "INSERT OR REPLACE INTO [konysyncPROPERTIES] (key, value) VALUES ('dbschemaversion', '" + version + "');";
    }

    /**
     * After the server acknowledged a record with no later pending change: the main table row of the created or
     * updated record is no longer pending (its change type is cleared, its checksum kept). Nothing for a delete.
     */
    public static KNYPreparedStatement getPreparedStatementToPerformActionOnMainTable(SDKObjectRecord record, Map<String, Object> primaryKeys) throws OfflineObjectsException {
        // A deleted record needs no main table update, so null is returned and callers must allow
        // for it.
        if (record.getAction() == SDKObjectRecordAction.delete) {
            return null;
        }
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        Map<String, Object> columns = new HashMap<>(4);
        // A null change type marks the row as no longer pending, and the record's checksum is
        // written with it.
        columns.put("konysyncchangetype", null);
        columns.put("konysynchashsum", record.getChecksum());
        // Both the update columns and the primary keys are turned into ordered pairs through the
        // object's metadata, the form the statement builder takes.
        ArrayList<LinkedHashMap<String, Object>> values = CommonUtils.convertToOrderedKeyValuePairs(columns, metadata);
        try {
            return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(metadata.getFullyQualifiedName(),
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                    .addUpdateColumnsMap(values)
                    .addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs(primaryKeys, metadata))
                    .build();
        } catch (KNYDatabaseException e) {
            // Database errors are rethrown with the same code, domain and message, keeping the
            // original as the cause.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }
}
