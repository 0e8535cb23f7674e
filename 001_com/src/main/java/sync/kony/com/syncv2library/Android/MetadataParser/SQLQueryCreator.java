/*
 * Generates the SQL text and prepared statements that create object tables, apply downloaded
 * records and read or write the service's meta tables for delta context, meta info and metadata.
 * Most values are written inline by sqlLiteral, while the delta context statements bind their
 * values as parameters through the shared prepared statement classes. getSQLDataQueriesForObject
 * is the main download path: it may first pass the records through pending edit reconciliation,
 * then maps each remaining record to at most one DELETE, UPDATE or INSERT OR REPLACE on the main
 * table.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/** SQL of the object tables, of the downloaded changes and of the meta tables (delta context, meta info, metadata). */
public final class SQLQueryCreator {

    private static final String DELTA_CONTEXT_TABLE = "konysyncOBJECTDELTACONTEXT";
    private static final String META_INFO_TABLE = "konysyncMETAINFO";

    private SQLQueryCreator() {
    }

    /** A value as an SQL literal: NULL, 1/0 for booleans, whole numbers without a fraction, quoted text. */
    public static String sqlLiteral(Object value) {
        if (value == null) {
            return "NULL";
        }
        // Booleans become 1 and 0, the integer form SQLite stores them in.
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Number) {
            // A number with no fractional part is written through longValue, so 5.0 prints as 5;
            // infinity and fractions keep their own toString, e.g. 2.5 stays 2.5.
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? String.valueOf(((Number) value).longValue()) : value.toString();
        }
        // Any other value is turned to text, passed through CommonUtils.escapedValueFor and
        // wrapped in single quotes.
        return "'" + CommonUtils.escapedValueFor(String.valueOf(value)) + "'";
    }

    /** CREATE TABLE of the object's main, _ORIGINAL or _HISTORY table. */
    public static String getSqlQuery(ObjectMetadata metadata, TableType tableType) {
        StringBuilder query = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(KSQueryGenerator.getTableNameforSql(metadata, tableType)).append(" (");
        for (ObjectAttribute attribute : metadata.getAttributes().values()) {
            // Each object attribute gets a bracketed name followed by its data type's text.
            query.append('[').append(attribute.getName()).append("] ").append(attribute.getDataType().toString()).append(", ");
        }
        // Every table type except History gets one TEXT konyBlobId_ column per binary attribute,
        // e.g. konyBlobId_photo for an attribute photo.
        if (tableType != TableType.History) {
            for (String binaryColumn : metadata.getBinaryAttributes().keySet()) {
                query.append("[konyBlobId_").append(binaryColumn).append("] TEXT, ");
            }
        }
        for (Object metaAttribute : MetadataUtils.getMetaAttributes(tableType).values()) {
            ObjectAttribute attribute = (ObjectAttribute) metaAttribute;
            // Meta attribute names from MetadataUtils are written without brackets.
            query.append(attribute.getName()).append(' ').append(attribute.getDataType().toString()).append(", ");
        }
        // Only non-History tables get a primary key, so the history table can keep several rows
        // for the same record, one per change.
        if (tableType != TableType.History && metadata.getPrimaryKey() != null) {
            query.append("PRIMARY KEY (");
            List<String> keys = metadata.getPrimaryKey().getPrimaryKeyNamesList();
            for (int i = 0; i < keys.size(); i++) {
                query.append(i > 0 ? ", [" : "[").append(keys.get(i)).append(']');
            }
            query.append("), ");
        }
        // Each column part ends in a comma and space, so the last two characters are cut before
        // the closing parenthesis; e.g. "[a] T, " ends as "[a] T);".
        query.setLength(query.length() - 2);
        return query.append(");").toString();
    }

    /**
     * The statements that apply the downloaded records of the object to its main table: create and update replace the
     * row, partialupdate sets the given columns, delete (or a record whose soft delete field is true) removes it.
     * Records with pending local edits are reconciled first (their server state goes to _ORIGINAL) unless the object
     * says that no reconciliation is required or skipReconciliation is set.
     */
    public static List<String> getSQLDataQueriesForObject(SDKObject sdkObject, boolean skipReconciliation) throws OfflineObjectsException {
        List<String> queries = new ArrayList<>(32);
        List<SDKObjectRecord> records = sdkObject.getRecords();
        // No records means no statements, and reconciliation is not run.
        if (records.isEmpty()) {
            return queries;
        }
        if (!skipReconciliation && sdkObject.isDownloadReconciliationRequired()) {
            // Records with pending local edits are dealt with there, and only the records returned
            // are turned into statements below.
            records = KSSyncDatabaseHelper.handleRecordsWithPendingEditsFromDownloadResponseAndReturnRemainingRecords(records);
        }
        ObjectMetadata metadata = sdkObject.getMetadata();
        String table = KSQueryGenerator.getTableNameforSql(metadata, TableType.Main);
        ObjectAttribute softDelete = metadata.getSoftDeleteField();
        for (SDKObjectRecord record : records) {
            Map<String, Object> data = record.getData();
            // Each record is matched by its primary key values; a null key value is matched with
            // IS NULL.
            String pkCondition = KSQueryGenerator.buildWhereConditionForColumnsWithDataAndJoinType(
                    record.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList()), "AND");
            // A true soft delete column turns any action into a delete, e.g. a create whose soft
            // delete column is true removes the row instead of writing it.
            boolean softDeleted = softDelete != null && CommonUtils.convertObjectToBoolean(data.get(softDelete.getName()));
            switch (softDeleted ? sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction.delete : record.getAction()) {
                case delete:
                    queries.add("DELETE FROM " + table + " WHERE " + pkCondition + ";");
                    break;
                case partialupdate:
                    StringBuilder set = new StringBuilder();
                    for (Map.Entry<String, Object> column : data.entrySet()) {
                        // Only columns that are attributes of the object are written; other keys
                        // in the record's data are skipped.
                        if (metadata.getAttributes().containsKey(column.getKey())) {
                            set.append(set.length() > 0 ? ", [" : "[").append(column.getKey()).append("] = ")
                                    .append(sqlLiteral(column.getValue()));
                        }
                    }
                    // When no column matches an attribute, no UPDATE is added, since its SET would
                    // be empty.
                    if (set.length() > 0) {
                        queries.add("UPDATE " + table + " SET " + set + " WHERE " + pkCondition + ";");
                    }
                    break;
                // Create, update and every other action not handled above replace the whole row;
                // INSERT OR REPLACE first removes a row with a conflicting key, so columns absent
                // from the data do not keep their earlier values.
                default:
                    StringBuilder columns = new StringBuilder();
                    StringBuilder values = new StringBuilder();
                    for (Map.Entry<String, Object> column : data.entrySet()) {
                        if (metadata.getAttributes().containsKey(column.getKey())) {
                            columns.append(columns.length() > 0 ? ", [" : "[").append(column.getKey()).append(']');
                            values.append(values.length() > 0 ? ", " : "").append(sqlLiteral(column.getValue()));
                        }
                    }
                    queries.add("INSERT OR REPLACE INTO " + table + " (" + columns + ") VALUES (" + values + ");");
                    break;
            }
        }
        return queries;
    }

    /** Reads objectname, filter, deltacontext and batchcontext of the given {objectname, filter} pairs. */
    public static KNYPreparedStatement getDeltaContextReadPreparedStatementForObjects(List<HashMap<String, String>> objectsAndFilters) {
        // No pairs means no statement, and callers get null.
        if (objectsAndFilters == null || objectsAndFilters.isEmpty()) {
            return null;
        }
        StringBuilder query = new StringBuilder("SELECT objectname, filter, deltacontext, batchcontext FROM [" + DELTA_CONTEXT_TABLE + "] WHERE ");
        String[] values = new String[objectsAndFilters.size() * 2];
        for (int i = 0; i < objectsAndFilters.size(); i++) {
            // Each pair adds one clause and two parameters; e.g. two pairs give (objectname = ?
            // AND filter = ?) OR (objectname = ? AND filter = ?) with four values.
            query.append(i > 0 ? " OR " : "").append("(objectname = ? AND filter = ?)");
            values[2 * i] = objectsAndFilters.get(i).get("objectname");
            String filter = objectsAndFilters.get(i).get("filter");
            // A null filter is looked up as an empty string, the same value the insert below
            // stores, because filter = ? never matches a NULL.
            values[2 * i + 1] = filter == null ? "" : filter;
        }
        return new KNYSelectPreparedStatement(query.append(';').toString(), values);
    }

    /** Stores deltacontext and batchcontext of each {objectname, filter}, replacing what was stored. */
    public static List<KNYPreparedStatement> getDeltaContextInsertOrUpdateStatementForObjects(List<Map<String, Object>> contexts) throws OfflineObjectsException {
        List<KNYPreparedStatement> statements = new ArrayList<>(contexts.size());
        try {
            for (Map<String, Object> context : contexts) {
                ArrayList<LinkedHashMap<String, Object>> values = new ArrayList<>(4);
                // Columns go in a fixed order, and each value is paired with its data type: NULL
                // when the value is absent, TEXT otherwise.
                for (String column : new String[]{"objectname", "filter", "deltacontext", "batchcontext"}) {
                    Object value = context.get(column);
                    // A missing filter is stored as an empty string so that the read above, which
                    // does the same, finds the row.
                    if ("filter".equals(column) && value == null) {
                        value = "";
                    }
                    LinkedHashMap<String, Object> pair = new LinkedHashMap<>(2);
                    pair.put(column, value);
                    pair.put("dataType", value == null ? ObjectAttributeDataType.NULL : ObjectAttributeDataType.TEXT);
                    values.add(pair);
                }
                // One insert-or-replace statement is built per context; a builder error stops the
                // whole list and is rethrown as an OfflineObjectsException.
                statements.add(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(DELTA_CONTEXT_TABLE,
                        KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace).addInsertValuesMap(values).build());
            }
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        return statements;
    }

    public static String getSQLSelectQueryForMetadataJSONAndDeltaContextFromMetadataTable(String objectServiceName) {
        // Metadata JSON, delta context and version of the service come back in one row.
        return "SELECT metadataJSON, deltaContext, version FROM [konysyncMETADATA] WHERE objectServiceName = " + sqlLiteral(objectServiceName) + ";";
    }

    public static String getSelectQueryForMetaInfoTable(String objectServiceName) {
        return "SELECT uploadsessionno, replaysequencenumber, lastgeneratedid FROM [" + META_INFO_TABLE + "] WHERE scopename = " + sqlLiteral(objectServiceName) + ";";
    }

    public static String getUpdateQueryForMetaInfoTable(String objectServiceName, Map<String, Object> data) {
        // Each entry becomes column = literal, e.g. {replaysequencenumber=12} gives SET
        // replaysequencenumber = 12; the column names are not bracketed.
        StringBuilder set = new StringBuilder();
        for (Map.Entry<String, Object> column : data.entrySet()) {
            set.append(set.length() > 0 ? ", " : "").append(column.getKey()).append(" = ").append(sqlLiteral(column.getValue()));
        }
        return "UPDATE [" + META_INFO_TABLE + "] SET " + set + " WHERE scopename = " + sqlLiteral(objectServiceName) + ";";
    }

    /** Inserts the meta info row of an object service unless it has one. */
    public static String getInsertQueryForMetaInfoTable(Map<String, Object> metaInfo) {
        Object scope = metaInfo.get("scopename");
        // The SELECT with WHERE NOT EXISTS inserts only when no row has this scopename, so running
        // it again leaves the existing row and its counters unchanged.
        return "INSERT INTO [" + META_INFO_TABLE + "] (uploadsessionno, replaysequencenumber, lastgeneratedid, scopename) SELECT "
                + sqlLiteral(metaInfo.get("uploadsessionno")) + ", " + sqlLiteral(metaInfo.get("replaysequencenumber")) + ", "
                + sqlLiteral(metaInfo.get("lastgeneratedid")) + ", " + sqlLiteral(scope)
                + " WHERE NOT EXISTS (SELECT 1 FROM [" + META_INFO_TABLE + "] WHERE scopename = " + sqlLiteral(scope) + ");";
    }

    /** The pending changes of the object in the order they were made. */
    public static String getReadQueryForObject(SDKObject sdkObject) {
        // Ascending replaysequencenumber gives the order in which the changes were recorded.
        return "SELECT * FROM " + KSQueryGenerator.getTableNameforSql(sdkObject.getMetadata(), TableType.History)
                + " ORDER BY replaysequencenumber;";
    }
}
