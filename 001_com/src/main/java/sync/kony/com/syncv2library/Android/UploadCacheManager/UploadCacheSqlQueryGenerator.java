/*
 * Builds the statements that insert or replace, select and delete rows of the konysyncUPLOADCACHE
 * table, and the plain SQL text that counts one more upload attempt for a request. Builder
 * failures (KNYDatabaseException) are rethrown as OfflineObjectsException with the same error
 * code, domain and message, so callers handle only one exception type.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;

/** Statements on konysyncUPLOADCACHE, one row per syncable object. */
public final class UploadCacheSqlQueryGenerator {

    private static final String TABLE = "konysyncUPLOADCACHE";

    private UploadCacheSqlQueryGenerator() {
    }

    /**
     * Uses the builder's InsertOrReplace type and passes the list to addInsertValuesMap as given;
     * nothing here checks the list for null or emptiness.
     */
    public static KNYPreparedStatement getPreparedStatementForCreate(List<LinkedHashMap<String, Object>> row) throws OfflineObjectsException {
        try {
            return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(TABLE,
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace).addInsertValuesMap(row).build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    public static KNYPreparedStatement getPreparedStatementForSelect(String objectName) {
        // The object name is bound to the single ? parameter rather than spliced into the text, so
        // quotes in it need no escaping; the table name is bracket-quoted.
        return new KNYSelectPreparedStatement("SELECT * FROM [" + TABLE + "] WHERE object_name = ?;", objectName);
    }

    /** Deletes the row of the object, or all rows when objectName is null. */
    public static KNYPreparedStatement getPreparedStatementForDelete(String objectName) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(TABLE,
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
            if (objectName != null) {
                // The condition map pairs the column with its value and adds a dataType entry that
                // types the value as TEXT; the capacity of 2 fits exactly these two entries.
                LinkedHashMap<String, Object> condition = new LinkedHashMap<>(2);
                condition.put("object_name", objectName);
                condition.put("dataType", ObjectAttributeDataType.TEXT);
                builder.addWhereConditionMap(Collections.singletonList(condition));
            }
            return builder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Returns SQL text rather than a prepared statement, so requestId enters only through
     * SQLQueryCreator.sqlLiteral. The counter is increased inside SQL (no_of_reattempts + 1), so
     * no prior read is needed, and last_attempted takes the database's CURRENT_TIMESTAMP; a
     * requestId that matches no row changes nothing.
     */
    public static String getQueryForUpdatingLastAttemptDetails(String requestId) {
        return "UPDATE [" + TABLE + "] SET no_of_reattempts = no_of_reattempts + 1, last_attempted = CURRENT_TIMESTAMP WHERE request_id = "
                + SQLQueryCreator.sqlLiteral(requestId) + ";";
    }
}
