/*
 * Moves pending changes between deferred change types, which stay out of upload, and their
 * uploadable counterparts. DEFERRED_TO_UPLOADABLE pairs each deferred action with the action it
 * becomes. getPreparedStatementToMarkForUpload turns each pair into an UPDATE on the object's
 * table. getDeferredActionCodesAsString flattens the first column into an IN list, and
 * getSelectPreparedStatementForDeferredRecords uses that list to find the primary keys of records
 * whose changes in the history table are still deferred.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

/** Pending changes kept out of upload (markForUpload false) and their release for upload. */
public final class MarkForUploadUtils {

    /**
     * Column 0 is the deferred action and column 1 the action it becomes on release. The row order
     * sets the order of the UPDATE statements and of the codes in the IN list. A deferred action
     * without a row here is neither released nor found.
     */
    private static final SDKObjectRecordAction[][] DEFERRED_TO_UPLOADABLE = {
            {SDKObjectRecordAction.deferredcreate, SDKObjectRecordAction.create},
            {SDKObjectRecordAction.deferredupdate, SDKObjectRecordAction.update},
            {SDKObjectRecordAction.deferreddelete, SDKObjectRecordAction.delete},
            {SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates, SDKObjectRecordAction.dontTrackIntermediateUpdates}};

    private MarkForUploadUtils() {
    }

    /** The deferred action codes joined for use inside IN ('...'). */
    public static String getDeferredActionCodesAsString() {
        StringBuilder codes = new StringBuilder();
        for (SDKObjectRecordAction[] mapping : DEFERRED_TO_UPLOADABLE) {
            // The separator is ',' with its quotes, so that once the caller wraps the result in
            // ('...') each code is quoted. For example, codes a and b give a','b, which becomes IN
            // ('a','b').
            codes.append(codes.length() > 0 ? "','" : "").append(mapping[0].getActionCode());
        }
        return codes.toString();
    }

    /** Makes the deferred changes of the records in options' primaryKeys (all records without it) uploadable. */
    public static List<KNYPreparedStatement> getPreparedStatementToMarkForUpload(Map<String, Object> options, TableType tableType) throws OfflineObjectsException {
        ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
        // When this returns an empty string, the where-clause below holds only the change-type
        // test, so each UPDATE covers every deferred record in the table.
        String keys = KSQueryGenerator.buildWhereConditionForColumnsWithDataAndJoinType((Map<String, Object>) options.get("primaryKeys"), "AND");
        List<KNYPreparedStatement> statements = new ArrayList<>(DEFERRED_TO_UPLOADABLE.length);
        try {
            // Builds one UPDATE per pair. Each one sets konysyncchangetype to the uploadable code
            // where the column holds the deferred code, ANDed with the key condition when there is
            // one.
            for (SDKObjectRecordAction[] mapping : DEFERRED_TO_UPLOADABLE) {
                LinkedHashMap<String, Object> column = new LinkedHashMap<>(2);
                column.put("konysyncchangetype", mapping[1].getActionCode());
                // The dataType entry types the new change-type value as INTEGER for the builder;
                // in the where-clause the deferred code is spliced in unquoted.
                column.put("dataType", ObjectAttributeDataType.INTEGER);
                statements.add(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                        sync.kony.com.syncv2library.Android.Utils.CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), tableType),
                        KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                        .addUpdateColumnsMap(Collections.singletonList(column))
                        .addWhereConditionAsAString("konysyncchangetype = " + mapping[0].getActionCode() + (keys.isEmpty() ? "" : " AND " + keys))
                        .build());
            }
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        return statements;
    }

    /** The distinct primary keys of the records that have deferred changes. */
    public static KNYSelectPreparedStatement getSelectPreparedStatementForDeferredRecords(Map<String, Object> options, List<String> primaryKeyNames) throws OfflineObjectsException {
        ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
        StringBuilder columns = new StringBuilder();
        for (String name : primaryKeyNames) {
            // Each primary key column is bracket-quoted and the columns are comma-separated. For
            // example, names id and ver give [id], [ver].
            columns.append(columns.length() > 0 ? ", [" : "[").append(name).append(']');
        }
        // Reads the History table for the object. DISTINCT collapses several deferred changes of
        // one record into one key row.
        return new KNYSelectPreparedStatement("SELECT DISTINCT " + columns + " FROM "
                + KSQueryGenerator.getTableNameforSql(metadata, TableType.History)
                + " WHERE konysyncchangetype IN ('" + getDeferredActionCodesAsString() + "');");
    }
}
