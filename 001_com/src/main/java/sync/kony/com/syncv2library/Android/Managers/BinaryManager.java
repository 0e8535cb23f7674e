/*
 * Downloads the binary value of one record's column and reports which records have their binary
 * stored. getBinary validates the options and looks up any file path already stored for the
 * record. It then either hands the request to the shared online download manager, when a download
 * is forced or nothing is stored, or reports the stored path straight to the caller. A wrapping
 * callback persists the new path after a completed download, deletes the previously stored file,
 * and rewraps failures with their own error codes. getBinaryStatus selects primary keys of rows
 * whose blob id column is null or not null, as chosen by a bit mask.
 */
package sync.kony.com.syncv2library.Android.Managers;

import android.content.Context;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.FileHandler;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Binary.BinaryStatus;
import sync.kony.com.syncv2library.Android.Database.BinaryDownloadDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

public class BinaryManager {
    private static final String TAG = BinaryManager.class.getName();

    //Download Functionality
    public void getBinary(final Map<String,Object> options, final IBinaryDownloadCallbacks binaryDownloadCallback, final ObjectMetadata objectMetadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "getBinary: start");
        String logString = "Download Binary on: " + objectMetadata.getFullyQualifiedName()
                + " for columnName: " + options + " with primary keys: " + (options == null ? "null" : options.get("primaryKeys"));
        // logMessage is captured by the anonymous callback below, so every callback log line names
        // the column and the primary keys of the record.
        final String logMessage = options.get("columnName") + " with primary keys: " + (options == null ? "null" : String.valueOf(options.get("primaryKeys")));

        // Validation runs before the helpers below cast primaryKeys to a map and call toString on
        // columnName.
        OptionsHelper.validateBinaryDownloadOptions(options, objectMetadata);
        HashMap<String, Object> fileParams = getFileParamsFromBinaryDownloadOptions(options);
        HashMap<String, Object> configParams = getDownloadConfigFromBinaryDownloadOptions(options, objectMetadata);
        // The lookup runs before any download starts, so the path held here is the old file that
        // onFileDownloadCompleted deletes once the new path is stored. A database error yields
        // null, which is then treated as "not on the device".
        final String filePathIfDownloaded = getFilePathOnDeviceIfBinaryAvailable((Map<String, Object>) options.get("primaryKeys"), String.valueOf(options.get("columnName")), objectMetadata);

        // Wraps the caller's callback. Chunk and stream progress events are not passed on, so the
        // caller sees only start, completion and failure.
        IBinaryDownloadCallbacks onlineBinaryDownloadCallback = new IBinaryDownloadCallbacks() {
            @Override
            public void onFileDownloadStarted(String blobId, HashMap<String, Object> downloadPayloadObject) {
                SyncLogger.getSharedInstance().logDebug(TAG, "onlineBinaryDownloadCallback: " + logMessage +  " : Started , File Blob id: " + blobId);
                binaryDownloadCallback.onFileDownloadStarted(blobId, downloadPayloadObject);
            }

            @Override
            public void onChunkDownloadCompleted(String blobId, int downloadedChunkCount, int totalChunkCount, HashMap<String, Object> downloadPayloadObject) {

            }

            @Override
            public void onStreamDownloadCompleted(String blobId, Chunk stream, HashMap<String, Object> downloadPayloadObject) {

            }

            @Override
            public void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> downloadPayloadObject) {
                SyncLogger.getSharedInstance().logDebug(TAG, "onlineBinaryDownloadCallback: " + logMessage +  " : Completed. blobId: " + blobId + ", filePath: " + filePath);
                try {
                    // The new path is persisted before the old file is deleted and before the
                    // caller hears of completion. If persisting throws, the old file stays in
                    // place and the caller gets a failure with code 2563 instead of a completion.
                    persistBinaryFilePathAfterDownload(blobId, filePath, options.get("columnName").toString(), options, objectMetadata);
                    if (filePathIfDownloaded != null) {
                        FileHandler fileHandler = new FileHandler(filePathIfDownloaded);
                        // A failed delete is only logged; the caller is still told the download
                        // completed.
                        try {
                            fileHandler.deleteFile();
                        }catch (IOException e) {
                            SyncLogger.getSharedInstance().logWarning(TAG, "Trying to delete old file associated with the record. Could not delete file in :" + filePathIfDownloaded
                                    + " with exception: " + e.getMessage());
                        }
                    }
                    binaryDownloadCallback.onFileDownloadCompleted(blobId, filePath, downloadPayloadObject);
                } catch (OfflineObjectsException e) {
                    SyncLogger.getSharedInstance().logError(TAG, "onlineBinaryDownloadCallback: " + logMessage + " : Failed. blobId: " + blobId + ", filePath: " + filePath
                            + " Failed to persist blob reference in corresponding tables with "
                            + e.toString());
                    binaryDownloadCallback.onDownloadFailure(blobId, new BinaryDataException(2563, "OfflineObjectsError", e, blobId), downloadPayloadObject);
                }
            }

            @Override
            public void onDownloadFailure(String blobId, BinaryDataException binaryDataException, HashMap<String, Object> downloadPayloadObject) {
                SyncLogger.getSharedInstance().logError(TAG, "onlineBinaryDownloadCallback: " + logMessage + " failed with error: " + binaryDataException.getMessage());
                // Download errors are rewrapped with code 2564, with the original exception passed
                // along. Callers can tell them apart from persistence failures, which use 2563.
                binaryDownloadCallback.onDownloadFailure(blobId, new BinaryDataException(2564, "OfflineObjectsError", binaryDataException, blobId), downloadPayloadObject);
            }
        };
        // The shared manager instance is given the application context before each task is
        // started.
        OnlineBinaryDownloadManager onlineBinaryDownloadManager = OnlineBinaryDownloadManager.getInstance();
        Context context = KSApplicationObject.getInstance().getApplicationContext();
        onlineBinaryDownloadManager.setContext(context);
        // Branch choice: forceDownload true always downloads, even when a file is stored.
        // Otherwise a null stored path downloads. Otherwise no request is made, and the caller
        // gets the started and completed callbacks at once, on this thread, with the stored path
        // and fileParams as the payload.
        if (isForceDownloadEnabled(options) ) {
            onlineBinaryDownloadManager.createAndStartOnlineDownloadTask(fileParams, false, configParams, onlineBinaryDownloadCallback, null);
        } else if (filePathIfDownloaded == null) {
            SyncLogger.getSharedInstance().logInfo(TAG, "getBinary: file is not available on device. Downloading it");
            onlineBinaryDownloadManager.createAndStartOnlineDownloadTask(fileParams, false, configParams, onlineBinaryDownloadCallback, null);
        } else {
            // With no fileId in the options, fileParams has no entry, and String.valueOf turns the
            // missing value into the text "null".
            String blobId = String.valueOf(fileParams.get("fileId"));
            SyncLogger.getSharedInstance().logInfo(TAG, logMessage + " : File is available on the device." +
                    " Did not downloaded from server blobId: " + blobId  + ", filePath: " + filePathIfDownloaded);
            binaryDownloadCallback.onFileDownloadStarted(blobId, fileParams);
            binaryDownloadCallback.onFileDownloadCompleted(blobId, filePathIfDownloaded, fileParams);
        }
    }

    /**
     * Asks the database helper for the path recorded for this record's column. Any
     * KNYDatabaseException is logged and turned into null, so a lookup failure leads getBinary to
     * download rather than fail.
     */
    private String getFilePathOnDeviceIfBinaryAvailable(Map<String, Object> primaryKeyValue, String columnName, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "getFilePathOnDeviceIfBinaryAvailable: start");
        String filePath;
        BinaryDownloadDatabaseHelper binaryDownloadDatabaseHelper = new BinaryDownloadDatabaseHelper();
        try {
            filePath = binaryDownloadDatabaseHelper.getFilePathForBinaryColumnWithPk(objectMetadata.getFullyQualifiedName(), columnName, primaryKeyValue, objectMetadata);
        } catch (KNYDatabaseException e) {
            SyncLogger.getSharedInstance().logError(TAG, "getFilePathOnDeviceIfBinaryAvailable: " +
                    " failed to get binary file path from the device for primary keys : " +  primaryKeyValue + "on column : " + columnName + e.getMessage());
            filePath = null;
        }
        return filePath;
    }

    /**
     * Only fileId is copied, converted to a string; without it the returned map is empty.
     */
    private HashMap<String, Object> getFileParamsFromBinaryDownloadOptions(Map<String, Object> options) {

        HashMap<String, Object> params = new HashMap<>();

        //Add fileId if available
        if (options.get("fileId") != null) {
            params.put("fileId", options.get("fileId").toString());
        }
        return params;
    }

    /**
     * The config carries the authorization token, an optional ChunkSize (the key is matched
     * case-sensitively), the binary endpoint URL, and the query parameters that identify the
     * record and column.
     */
    private HashMap<String, Object> getDownloadConfigFromBinaryDownloadOptions(Map<String, Object> options, ObjectMetadata objectMetadata) {
        SyncLogger.getSharedInstance().logTrace(TAG, "getDownloadConfigFromBinaryDownloadOptions: start");
        HashMap<String, Object> configParams = new HashMap<>();
        configParams.put("X-Kony-Authorization", SyncMFUtils.getToken());
        if (options.containsKey("ChunkSize"))
        {
            configParams.put("ChunkSize", options.get("ChunkSize"));
        }
        configParams.put("URL", buildDownloadURL(objectMetadata, options.get("columnName").toString(), (Map<String, Object>) options.get("primaryKeys")));
        configParams.put("queryParams", buildDownloadQueryParams(objectMetadata, options.get("columnName").toString(), (Map<String, Object>) options.get("primaryKeys")));
        return configParams;
    }

    /**
     * Records the downloaded file's path against the record named by options' primaryKeys. Any
     * OfflineObjectsException from the helper reaches the caller, which the download callback
     * turns into a 2563 failure.
     */
    public void persistBinaryFilePathAfterDownload(String blobId, String filePath,String columnName, Map<String,Object> options, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "persistBinaryFilePathAfterDownload: start");
        BinaryDownloadDatabaseHelper binaryDownloadDatabaseHelper = new BinaryDownloadDatabaseHelper();
        binaryDownloadDatabaseHelper.performDatabaseUpdatesAfterDownloadOperation(filePath, columnName, objectMetadata,
                (Map<String, Object>) options.get("primaryKeys"));
        SyncLogger.getSharedInstance().logTrace(TAG, "persistBinaryFilePathAfterDownload: end");
    }

    /**
     * Absent or non-true forceDownload values go through CommonUtils.convertObjectToBoolean; the
     * result decides whether a stored file is ignored.
     */
    private boolean isForceDownloadEnabled(Map<String,Object> options) {
        boolean forceDownload = CommonUtils.convertObjectToBoolean(options.get("forceDownload"));
        return forceDownload;
    }

    /**
     * The URL is the object service's configured base url, followed by "/binary/" and the object's
     * name. For example, base "B" and object "Contact" give "B/binary/Contact"; the record itself
     * is identified by the query parameters.
     */
    private String buildDownloadURL(ObjectMetadata objectMetadata, String columnName, Map<String,Object> primaryKeys) {
        SyncLogger.getSharedInstance().logTrace(TAG, "buildDownloadURL: start");
        Map<String, String> objectServiceContext = SetupManager.getSharedInstance().getObjectServicesListContext().get(objectMetadata.getObjectServiceName());
        StringBuilder url = new StringBuilder(objectServiceContext.get("url"))
                .append("/")
                .append("binary")
                .append("/")
                .append(objectMetadata.getName());

        SyncLogger.getSharedInstance().logTrace(TAG, "buildDownloadURL: end");

        return url.toString();
    }

    /**
     * Each primary key becomes a query parameter, followed by fieldname and type=bytes. The
     * LinkedHashMap keeps that insertion order. Example: {id: 42.0} with column photo gives id=42,
     * fieldname=photo, type=bytes, while 42.5 stays "42.5".
     */
    private Map<String, String> buildDownloadQueryParams(ObjectMetadata objectMetadata, String columnName, Map<String,Object> primaryKeys) {
        Map<String,String> queryParams = new LinkedHashMap<String,String>();
        for (Map.Entry<String, Object> entry : primaryKeys.entrySet()) {
            Object value = entry.getValue();
            // Whole-number doubles are sent without the trailing ".0"
            if (value instanceof Double) {
                String parsedValue = entry.getValue().toString();
                if (parsedValue.endsWith(".0")) {
                    String stringWithoutDecimal = parsedValue.substring(0, parsedValue.length() - 2);
                    value = stringWithoutDecimal;
                }
            }
            queryParams.put(entry.getKey(), value.toString());
        }

        queryParams.put("fieldname", columnName);
        queryParams.put("type", "bytes");
        return queryParams;
    }

    /**
     * Returns a map of the form {download: {pending: [...], completed: [...]}}, where each list
     * holds the primary key columns of matching rows. A list is present only when its bit is set
     * in queryType, so a mask with neither bit set gives an empty inner map.
     */
    public HashMap<String, Object> getBinaryStatus(Map<String, Object> options, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "getBinaryStatus: start");
        OptionsHelper.validateOptionsForGetBinaryStatus(options, objectMetadata);
        Map<String, Object> downloadOptions = (Map<String, Object>) options.get("download");
        String columnName = String.valueOf(downloadOptions.get("columnName"));
        // queryType must arrive as a Double. Its int value is used as a bit mask and tested
        // against each BinaryStatus query flag.
        int binaryStatusQueryType = ((Double) downloadOptions.get("queryType")).intValue();
        SyncLogger.getSharedInstance().logTrace(TAG, "getBinaryStatus: options are validated");
        Map<String, Object> binaryStatus = new HashMap<>(4);
        try {
            KNYBasePreparedStatementBuilder kyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(objectMetadata.getFullyQualifiedName(), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            kyBasePreparedStatementBuilder.setSkipValidation();
            // Pending rows are those whose blob id column, "konyBlobId_" plus the column name, is
            // NULL, meaning no blob reference has been stored for that column yet.
            if ((binaryStatusQueryType & BinaryStatus.Pending.getQueryStatus()) > 0) {
                KNYSelectPreparedStatement knySelectPreparedStatement = (KNYSelectPreparedStatement) kyBasePreparedStatementBuilder.addWhereConditionAsAString("konyBlobId_" + columnName + " IS NULL")
                        .addProjectionColumns(objectMetadata.getPrimaryKey().getPrimaryKeyNamesList())
                        .build();
                List<HashMap<String, Object>> pendingDownloadRecords = KSSyncDatabaseHelper.executeSelectPreparedStatement(knySelectPreparedStatement);
                binaryStatus.put("pending", pendingDownloadRecords);
                SyncLogger.getSharedInstance().logTrace(TAG, "getBinaryStatus: status pending " + binaryStatus.get("pending"));
            }
            // Completed rows are the opposite case, where the blob id column holds a value. Both
            // bits can be set at once, giving both lists.
            if ((binaryStatusQueryType & BinaryStatus.Success.getQueryStatus()) > 0) {
                KNYSelectPreparedStatement knySelectPreparedStatement = (KNYSelectPreparedStatement) kyBasePreparedStatementBuilder.addWhereConditionAsAString("konyBlobId_" + columnName + " IS NOT NULL")
                        .addProjectionColumns(objectMetadata.getPrimaryKey().getPrimaryKeyNamesList())
                        .build();
                List<HashMap<String, Object>> completedDownloadRecords = KSSyncDatabaseHelper.executeSelectPreparedStatement(knySelectPreparedStatement);
                binaryStatus.put("completed", completedDownloadRecords);
                SyncLogger.getSharedInstance().logTrace(TAG, "getBinaryStatus: status success " + binaryStatus.get("completed"));
            }
            HashMap<String, Object> downloadOption = new HashMap<>();
            downloadOption.put("download", binaryStatus);
            return downloadOption;
        } catch (KNYDatabaseException e) {
            // Database errors are rethrown as OfflineObjectsException, keeping the error code,
            // domain and message, and passing the original as the cause.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }
}
