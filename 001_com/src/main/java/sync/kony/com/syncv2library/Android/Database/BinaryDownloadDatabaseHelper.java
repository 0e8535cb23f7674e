/*
 * Reads and writes the link between a record's binary column and a downloaded file. The record is
 * found by its primary keys in the main table, and its konyBlobId_<column> value is the id of a
 * konysyncBLOBMANAGER row that holds the file path and state. A lookup yields a path only for a
 * Success row whose file is still on disk. Recording a download writes the blob row and then
 * points the record at it.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sync.kony.com.syncv2library.Android.Binary.BinaryStatus;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

/** Where the downloaded file of a binary column is: konyBlobId_<column> of the row names a konysyncBLOBMANAGER entry. */
public class BinaryDownloadDatabaseHelper {

    /** The path of the downloaded file of the column of the record, or null when there is none on the device. */
    public String getFilePathForBinaryColumnWithPk(String objectName, String columnName, Map<String, Object> primaryKeys,
                                                   ObjectMetadata metadata) throws KNYDatabaseException {
        // When there is no record, or the column has no blob id, nothing was ever recorded for
        // this column.
        String blobId = getBlobId(columnName, primaryKeys, metadata);
        if (blobId == null) {
            return null;
        }
        try {
            // Only rows in the Success state match, so a Pending or Errored entry yields null. The
            // id is quoted through sqlLiteral.
            List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.executeSelectQuery("SELECT filePath FROM [konysyncBLOBMANAGER] WHERE id = "
                    + SQLQueryCreator.sqlLiteral(blobId) + " AND state = " + BinaryStatus.Success.getQueryStatus() + ";");
            String path = rows.isEmpty() ? null : (String) rows.get(0).get("filePath");
            // A path whose file no longer exists on disk is reported as absent, even though the
            // row remains.
            return path != null && new File(path).exists() ? path : null;
        } catch (OfflineObjectsException e) {
            // The exception is rewrapped with the same code, domain and message, but the original
            // cause is not attached.
            throw new KNYDatabaseException(e.getErrorCode(), e.getDomain(), e.getMessage());
        }
    }

    /** Records the downloaded file as the column's binary of the record. */
    public void performDatabaseUpdatesAfterDownloadOperation(String filePath, String columnName, ObjectMetadata metadata,
                                                             Map<String, Object> primaryKeys) throws OfflineObjectsException {
        String blobId;
        try {
            blobId = getBlobId(columnName, primaryKeys, metadata);
        } catch (KNYDatabaseException e) {
            // Converts in the other direction here, and this time keeps the original exception as
            // the cause.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        if (blobId == null) {
            // A column with no blob id gets a new random UUID, which the UPDATE below stores in
            // the record.
            blobId = UUID.randomUUID().toString();
        }
        List<String> queries = new ArrayList<>(2);
        // INSERT OR REPLACE overwrites any entry with this id. A repeated download therefore
        // replaces the path, sets the state to Success and resets markForDeletion to 0.
        queries.add("INSERT OR REPLACE INTO [konysyncBLOBMANAGER] (id, filePath, state, markForDeletion) VALUES ("
                + SQLQueryCreator.sqlLiteral(blobId) + ", " + SQLQueryCreator.sqlLiteral(filePath) + ", "
                + BinaryStatus.Success.getQueryStatus() + ", 0);");
        // Points the record's konyBlobId_ column at the blob id. The WHERE clause joins one
        // condition per primary key with AND.
        queries.add("UPDATE " + KSQueryGenerator.getTableNameforSql(metadata, TableType.Main) + " SET [konyBlobId_" + columnName + "] = "
                + SQLQueryCreator.sqlLiteral(blobId) + " WHERE " + KSQueryGenerator.buildWhereConditionForColumnsWithDataAndJoinType(primaryKeys, "AND") + ";");
        // Both statements are passed together in one call, the blob row first and the record
        // update second.
        KSSyncDatabaseHelper.executeQueriesAsTransaction(queries);
    }

    private String getBlobId(String columnName, Map<String, Object> primaryKeys, ObjectMetadata metadata) throws KNYDatabaseException {
        try {
            HashMap<String, Object> row = KSSyncDatabaseHelper.getRecordByPK(primaryKeys, metadata, TableType.Main);
            // A missing row or a null column value gives null. Any other value is turned into a
            // string with String.valueOf.
            Object blobId = row == null ? null : row.get("konyBlobId_" + columnName);
            return blobId == null ? null : String.valueOf(blobId);
        } catch (OfflineObjectsException e) {
            throw new KNYDatabaseException(e.getErrorCode(), e.getDomain(), e.getMessage());
        }
    }
}
