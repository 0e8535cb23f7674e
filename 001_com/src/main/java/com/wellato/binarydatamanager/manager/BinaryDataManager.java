package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.task.DownloadTask;
import com.wellato.sdkcommons.Exceptions.BaseException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Responsible for managing the underlying task schedulability and manages the operations in the SDK
 * provides the input parameters for downloading the binary
 * fetches the path information via a public interface
 */
public class BinaryDataManager implements ITaskListener {
    /**
     * This must be set through setContext before any operation, because directory paths and
     * database access read it.
     */
    private Context context;

    /**
     * Tasks are keyed by blob id. Entries are added by getBinary or createTask, and they leave on
     * Ended, Errored, cancellation or a failed stop.
     */
    private HashMap<String, DownloadTask> tasks = new HashMap<>();

    /**
     * Each of these maps holds one handler per blob id for a pending complete, pause or cancel.
     * The entry is removed when the result is delivered, and a new request for the same blob id
     * replaces the old handler.
     */
    private HashMap<String, BinaryDataHandler> downloadCompleteHandlers = new HashMap<>();
    private HashMap<String, BinaryDataHandler> downloadPauseHandlers = new HashMap<>();
    private HashMap<String, BinaryDataHandler> downloadCancelHandlers = new HashMap<>();

    /**
     * The constructor is private, so getInstance is the only way to obtain the manager.
     */
    private BinaryDataManager() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static BinaryDataManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Only tasks is emptied; pending handlers and the running tasks' subscriptions are left as
     * they are.
     */
    public void clearBinaryDataManagerState() {
        BinaryLogger.logTrace("[BinaryDataManager clearBinaryDataManagerState] clearing tasks map ");
        clearTasksMap();
    }

    private void clearTasksMap() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    /**
     * API to get the binary using the DOWNLOAD URL from SB Online
     *
     * @param downloadURlfromRawSql Contains the url where the binary is fetched
     * @param isStreaming           download true/ false does it need streaming
     * @param streamingInfo         map containing information for streaming
     * @param handler               to get the callbacks for onSucess and onFailure
     */
    public void getBinary(final String downloadURlfromRawSql, final boolean isStreaming, final Map<String, Object> streamingInfo, final IBinaryDownloadCallbacks handler) {
        // All work, including the callbacks, runs on a newly started thread, so handlers must not
        // assume they run on the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                // streamingInfo must not be null, and PrimaryKeyTable must be a HashMap. Otherwise
                // the lookups or the cast fail on this background thread before any callback runs.
                String databaseName = (String) streamingInfo.get("SourceDB");
                String tableName = (String) streamingInfo.get("TableName");
                String binaryColumnName = (String) streamingInfo.get("BinaryColumn");
                HashMap<String, String> primaryKeyTable = (HashMap<String, String>) streamingInfo.get("PrimaryKeyTable");
                String blobIdFromMetadata = null;
                try {
                    //check if the binary data record entry exists in case it doesn't exist in the binary table
                    blobIdFromMetadata = DownloadTaskUtil.checkAndCreateDownloadTask(context, databaseName, tableName, binaryColumnName, primaryKeyTable);

                    if (blobIdFromMetadata == null) {
                        String errorMessage = String.format("%s - %s", "Binary record doesn't exist for the given primary keys ", primaryKeyTable).concat(", table - " + tableName);
                        throw new BinaryDataException(5004, errorMessage, null);
                    }

                    //server url is not present
                    if (downloadURlfromRawSql == null || downloadURlfromRawSql.length() == 0) {
                        throw new BinaryDataException(6005, "Missing server url", blobIdFromMetadata);
                    }

                    // This block holds the manager's monitor, the same one taskEventReceived
                    // holds. The existence check, the reuse or creation and the put into tasks
                    // therefore happen together, so two calls for one blob id cannot both create a
                    // task.
                    synchronized (BinaryDataManager.this) {
                    DownloadTask downloadTask;

                    if (tasks.containsKey(blobIdFromMetadata)) {
                        BinaryLogger.logDebug("Task for blobId " + blobIdFromMetadata + " already exists..");
                        downloadTask = tasks.get(blobIdFromMetadata);
                        if (downloadTask.getState() == TaskState.Started) {
                            BinaryLogger.logDebug("[BinaryDataManager createTask] Task State is " + downloadTask.getState() + " Returning!! for blobId " + blobIdFromMetadata);
                            throw new BinaryDataException(5006, "Download Task is already started! ", blobIdFromMetadata);
                        }
                    } else {
                        BinaryLogger.logDebug("creating download task for blobid " + blobIdFromMetadata);
                        downloadTask = new DownloadTask(blobIdFromMetadata);
                    }
                    //declare the parameters required for the task
                    setDownloadConfig(streamingInfo, databaseName, tableName, binaryColumnName, primaryKeyTable, blobIdFromMetadata);
                    // setDownloadConfig has just written BlobID, FilePath and the source keys into
                    // the caller's streamingInfo map, so this copy carries them into the task. The
                    // caller's map is changed as a side effect.
                    downloadTask.getInputContext().putAll(streamingInfo);
                    downloadTask.getInputContext().put("Streaming", isStreaming);
                    downloadTask.getInputContext().put("applicationContext", context);
                    downloadTask.getInputContext().put("URL", downloadURlfromRawSql);

                    setMetadataForDownload(databaseName, blobIdFromMetadata, downloadTask.getInputContext());
                    downloadTask.getInputContext().put("BinaryDownloadCallbacks", handler);
                    tasks.put(blobIdFromMetadata, downloadTask);


                    // This path records nothing in downloadCompleteHandlers, so postProcess finds
                    // no BinaryDataHandler for it. The callbacks object reaches the task only
                    // through the input context, under "BinaryDownloadCallbacks".
                    executeDownloadTask(blobIdFromMetadata, downloadTask);
                    }
                } catch (BinaryDataException ex) {
                    // Only a BinaryDataException is turned into onDownloadFailure, and the blob id
                    // argument is passed as null.
                    if (handler != null) {
                        handler.onDownloadFailure(null, ex, null);
                    }
                }
            }
        }).start();
    }

    /**
     * creates download task (step 1)
     */
    public void createTask(final String databaseName, final String tableName, final String binaryColumnName, final HashMap<String, String> primaryKeyTable, final HashMap<String, Object> downloadConfiguration, final BinaryDataHandler binaryDataHandler) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // This only prepares the task (step 1); nothing downloads until startDownload.
                    // The task is added to tasks asynchronously, so startDownload must wait for
                    // onCreateTask or it may get 5003.
                    String blobId = DownloadTaskUtil.checkAndCreateDownloadTask(context, databaseName, tableName, binaryColumnName, primaryKeyTable);
                    if (blobId == null) {
                        String errorMessage = String.format("%s - %s", "Binary record doesn't exist for the given primary keys ", primaryKeyTable).concat(", table - " + tableName);
                        throw new BinaryDataException(5004, errorMessage, null);
                    }
                    synchronized (BinaryDataManager.this) {
                    DownloadTask downloadTask;

                    if (tasks.containsKey(blobId)) {
                        BinaryLogger.logDebug("Task for blobId " + blobId + " already exists..");
                        downloadTask = tasks.get(blobId);
                        if (downloadTask.getState() == TaskState.Started) {
                            BinaryLogger.logDebug("[BinaryDataManager createTask] Task State is " + downloadTask.getState() + " Returning!! for blobId " + blobId);
                            throw new BinaryDataException(5006, "Download Task is already started! ", blobId);
                        }
                    } else {
                        BinaryLogger.logDebug("creating download task for blobid " + blobId);
                        downloadTask = new DownloadTask(blobId);
                    }
                    // downloadConfiguration must not be null, because it is filled in place before
                    // being copied.
                    setDownloadConfig(downloadConfiguration, databaseName, tableName, binaryColumnName, primaryKeyTable, blobId);
                    Map<String, Object> inputContext = downloadTask.getInputContext();
                    // An existing task that is not Started is reused. putAll overwrites matching
                    // keys in its input context and leaves the other keys as they were.
                    inputContext.putAll(downloadConfiguration);
                    inputContext.put("applicationContext", context);
                    tasks.put(blobId, downloadTask);
                    }
                    // This call is outside the synchronized block, so the handler runs without
                    // holding the manager's monitor.
                    invokeCreateTaskHandler(binaryDataHandler, blobId, true, null);
                } catch (BinaryDataException e) {
                    HashMap<String, Object> errorContext = getErrorContextFromException(e);
                    invokeCreateTaskHandler(binaryDataHandler, null, false, errorContext);
                }
            }
        }).start();
    }

    /**
     * setup download config
     * let us have a single place where we can set all the parameters
     */
    private void setDownloadConfig(Map<String, Object> downloadConfig, String databaseName, String tableName, String
            binaryColumnName, HashMap<String, String> primaryKeyTable, String blobId) throws BinaryDataException {
        // BlobID is always set. The other keys are written only when non-null, so values already
        // in the config survive a null argument.
        downloadConfig.put("BlobID", blobId);
        if (databaseName != null) {
            downloadConfig.put("SourceDB", databaseName);
        }
        if (tableName != null) {
            downloadConfig.put("TableName", tableName);
        }
        if (binaryColumnName != null) {
            downloadConfig.put("BinaryColumn", binaryColumnName);
        }
        if (primaryKeyTable != null) {
            downloadConfig.put("PrimaryKeyTable", primaryKeyTable);
        }
        // The path is <dataDir>/blobs/<blobId>; for example, blob id "42" becomes ".../blobs/42".
        // The directory is created along the way if it is absent.
        String filepath = getFilePath(blobId);
        downloadConfig.put("FilePath", filepath);
    }

    /**
     * API to get file path using database name, table name, Binary Column Name and PrimaryKey tables
     *
     * @param databaseName       name of database
     * @param tableName          name of table
     * @param binaryColumnName   binary column Name
     * @param primaryKeyTable    name of primary key table
     * @param binaryDataCallback BinaryDataHandler instance which will hold onLoadFailure and onLoadComplete callbacks
     */
    public void getBinaryDataFilePath(final String databaseName, final String tableName, final String binaryColumnName, final HashMap<String, String> primaryKeyTable, final BinaryDataHandler binaryDataCallback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    BinaryLogger.logDebug(String.format("[BinaryDataManager getBinaryDataFilePath] - input received databaseName %s tableName %s  binaryColumn %s primary keys %s", databaseName, tableName, binaryColumnName, primaryKeyTable));
                    //check if the binary data record exists in the table
                    String filePath = DownloadTaskUtil.getFilePathForBinary(context, databaseName, tableName, binaryColumnName, primaryKeyTable);
                    BinaryLogger.logDebug("[BinaryDataManager getBinaryDataFilePath] filePath from DownloadTaskUtil is: " + filePath + " for table:" + tableName + " and primaryKey:" + primaryKeyTable);

                    // binaryDataCallback must not be null, because it is called on the background
                    // thread without a check. The same holds for deleteBinaryObject.
                    binaryDataCallback.onFilePathReceived(true, filePath, null);
                } catch (BinaryDataException e) {
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] caught exception :" + e);
                    HashMap<String, Object> errorContext = getErrorContextFromException(e);
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] errorContext received: " + errorContext);
                    binaryDataCallback.onFilePathReceived(false, /* in case of exception filepath is null*/null, errorContext);
                }
            }
        }).start();
    }


    public void deleteBinaryObject(final String databaseName, final String tableName, final String binaryColumnName, final HashMap<String, String> primaryKeyTable, final HashMap<String, Object> deleteConfiguration, final BinaryDataHandler binaryDataCallback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    BinaryLogger.logDebug(String.format("[BinaryDataManager getBinaryDataFilePath] - input received databaseName %s tableName %s  binaryColumn %s primary keys %s", databaseName, tableName, binaryColumnName, primaryKeyTable));
                    //check if the binary data record exists in the table and delete it
                    HashMap<String, Object> deleteResultSet;

                    deleteResultSet = DownloadTaskUtil.checkAndDeleteBinaryObject(context, databaseName,
                            tableName, binaryColumnName, primaryKeyTable, deleteConfiguration);

                    //execute callback only if valid result was obtained from the database and system columns were present in the table
                    if (deleteResultSet.size() > 0) {
                        binaryDataCallback.onBinaryDeleteComplete(true, deleteResultSet, null);
                    }
                } catch (BinaryDataException e) {
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] caught exception :" + e);
                    HashMap<String, Object> errorContext = getErrorContextFromException(e);
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] errorContext received :" + errorContext);
                    binaryDataCallback.onBinaryDeleteComplete(false, null, errorContext);
                }
            }
        }).start();

    }

    private String getDirectoryPath() {

        // The trailing slash lets getFilePath append the blob id directly. setContext must have
        // been called first.
        String dirPath = String.format("%s/blobs/", context.getApplicationInfo().dataDir);
        BinaryLogger.logDebug("[BinaryDataManager] Directory path for storing binaries " + dirPath);
        File dirfile = new File(dirPath);
        if (!dirfile.exists()) {
            BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            dirfile.mkdirs();
        }

        return dirPath;
    }

    private String getFilePath(String blobId) throws BinaryDataException {
        if (blobId == null) {
            String errorMessage = String.format("%s for startDownload", "Null value received for the binary operation ");
            throw new BinaryDataException(5005, errorMessage, null);
        }
        String dataPersistentTaskFilePath = String.format("%s%s", getDirectoryPath(), blobId);
        BinaryLogger.logDebug("[BinaryDataManager - getFilePath] File Path for the data persistent task " + dataPersistentTaskFilePath);
        return dataPersistentTaskFilePath;
    }


    /**
     * extract total bytes downloaded so far and file size from database
     */
    private void setMetadataForDownload(String databaseName, String blobIdFromMetadata, Map<String, Object> downloadTaskConfig) throws
            BinaryDataException {

        // The counters are stored as strings and parsed as int, so they must fit in an int (at
        // most 2147483647 bytes). Otherwise parseInt throws NumberFormatException, which is not a
        // BinaryDataException.
        HashMap<String, String> dbData = DownloadTaskUtil.getMetadataForBinaryDownload(context, databaseName, blobIdFromMetadata);

        if (dbData.containsKey("TotalBytesDownloaded")) {
            int totalBytesDownloaded = Integer.parseInt(dbData.get("TotalBytesDownloaded"));
            downloadTaskConfig.put("TotalBytesDownloaded", totalBytesDownloaded);
            BinaryLogger.logDebug("[BinaryDataManager setMetadataForDownload] totalBytesDownloaded so far " + totalBytesDownloaded);
        }

        if (dbData.containsKey("FileSize")) {
            int totalFileSize = Integer.parseInt(dbData.get("FileSize"));
            // A FileSize of zero or less is not stored, so a TotalFileSize already in the context
            // is kept. An absent key likewise leaves earlier values untouched.
            if (totalFileSize > 0) {
                downloadTaskConfig.put("TotalFileSize", totalFileSize);
                BinaryLogger.logDebug("[BinaryDataManager setMetadataForDownload] totalFileSize is " + totalFileSize);
            }
        }
    }

    //step-1 :-- invoke the create task callback
    private void invokeCreateTaskHandler(BinaryDataHandler binaryDataHandler, String blobId,
                                         boolean operationStatus, HashMap<String, Object> error) {
        if (binaryDataHandler != null)
            binaryDataHandler.onCreateTask(blobId, operationStatus, error);
    }

    /**
     * Start task does not take in the config info
     * it is already part of the task
     * step-2
     */
    public void startDownload(final String blobId, final BinaryDataHandler binaryDataHandler) {
        // This runs on the caller's thread, unlike createTask. The byte counters are re-read from
        // the database before every start, so a restarted download picks up the saved progress.
        try {
            BinaryLogger.logDebug("[BinaryDataManager startDownload] starting download for blobId " + blobId);
            if (blobId == null) {
                String errorMessage = String.format("%s for startDownload", "Null value received for the binary operation ");
                throw new BinaryDataException(5005, errorMessage, null);
            }

            DownloadTask task = tasks.get(blobId);
            if (task == null) {
                String errorMessage = String.format("%s for id %s", "Download task is not created!! ", blobId);
                throw new BinaryDataException(5003, errorMessage, blobId);
            }
            Map<String, Object> downloadConfig = task.getInputContext();
            setMetadataForDownload((String) downloadConfig.get("SourceDB"), blobId, downloadConfig);
            // The handler is registered before executeDownloadTask so that the end event can find
            // it. postProcess removes it again.
            downloadCompleteHandlers.put(blobId, binaryDataHandler);
            executeDownloadTask(blobId, task);
        } catch (BinaryDataException ex) {
            BinaryLogger.logError("[BinaryDataManager startDownload] Caught BinaryDataException " + ex);
            HashMap<String, Object> errorMetadata = getErrorContextFromException(ex);
            if (binaryDataHandler != null) {
                binaryDataHandler.onDownloadComplete(blobId, false, "", errorMetadata);
            }
        }
    }

    /**
     * resumeDownload does not take in any config info
     */
    public void resumeDownload(final String blobId, final BinaryDataHandler binaryDataHandler) {

        // These are the same steps as startDownload. Resuming works because Paused tasks pass
        // canTaskBeStarted.
        try {
            if (blobId == null) {
                String errorMessage = String.format("%s for resumeDownload", "Null value received for the binary operation ");
                throw new BinaryDataException(5005, errorMessage, null);
            }

            DownloadTask task = tasks.get(blobId);
            if (task == null) {
                String errorMessage = String.format("%s for id %s", "Download task is not created!! ", blobId);
                throw new BinaryDataException(5003, errorMessage, blobId);
            }
            Map<String, Object> downloadConfig = task.getInputContext();
            setMetadataForDownload((String) downloadConfig.get("SourceDB"), blobId, downloadConfig);
            downloadCompleteHandlers.put(blobId, binaryDataHandler);
            executeDownloadTask(blobId, task);

        } catch (BinaryDataException ex) {
            HashMap<String, Object> errorMetadata = getErrorContextFromException(ex);
            if (binaryDataHandler != null)
                binaryDataHandler.onDownloadComplete(blobId, false, "", errorMetadata);
        }
    }

    /**
     * execute the download task
     */
    private void executeDownloadTask(String blobId, DownloadTask task) throws BinaryDataException {
        //if task is not started, paused or errored then go ahead
        if (!canTaskBeStarted(task)) {
            // Only NotStarted, Paused and Errored tasks may run. Any other state, such as Ended or
            // Cancelled, is reported with code 5006, even though the message says the task is
            // already started.
            BinaryLogger.logDebug("[BinaryDataManager executeDownloadTask]Task State is " + task.getState() + " Returning!! for blobId " + blobId);
            throw new BinaryDataException(5006, "Download Task is already started! ", blobId);
        }
        //ready-to-execute
        task.scheduleTaskToStart();
        BinaryLogger.logDebug("[BinaryDataManager executeDownloadTask] good state to start task " + task.getState() + " for blobId " + blobId);
        //subscribe for the downloadEvents
        task.subscribeForTaskUpdates(this);
        // Subscribing before start() means no state event raised by start() is missed. The
        // subscription is what routes Paused, Cancelled, Ended and Errored back to
        // taskEventReceived.
        task.start();
    }

    private boolean canTaskBeStarted(DownloadTask task) {
        return task.getState() == TaskState.NotStarted || task.getState() == TaskState.Paused || task.getState() == TaskState.Errored;
    }

    //pause the task
    public void pauseDownload(String blobId, BinaryDataHandler binaryDataHandler) {

        try {
            if (blobId == null) {
                String errorMessage = String.format("%s for pauseDownload", "Null value received for the binary operation ");
                throw new BinaryDataException(5005, errorMessage, null);
            }

            DownloadTask task = tasks.get(blobId);
            if (task == null) {
                String errorMessage = String.format("%s for id %s", "Download task is not created!! ", blobId);
                throw new BinaryDataException(5003, errorMessage, blobId);
            }
            BinaryLogger.logDebug("[BinaryDataManager pauseDownload] taskState is " + task.getState() + " blobId " + blobId);
            //can pause started task only
            if (task.getState() != TaskState.Started) {
                // Only a Started task can be paused; any other state gives 5001.
                String errorMessage = String.format("%s for pauseDownload %s ", "Binary record is in invalid state to perform the operation ", task.getState());
                throw new BinaryDataException(5001, errorMessage, blobId);
            }
            // The handler is registered before pauseDownload so that handlePauseEvent can find it.
            // The success result arrives later through the Paused event, not from this call.
            downloadPauseHandlers.put(blobId, binaryDataHandler);
            task.pauseDownload();
        } catch (BaseException ex) {
            BinaryLogger.logError("[BinaryDataManager pauseDownload] - caught exception " + ex);
            HashMap<String, Object> errorMetadata = getErrorContextFromException(ex);
            if (binaryDataHandler != null) {
                binaryDataHandler.onDownloadPaused(blobId, false, null, errorMetadata);
            }
        }
    }

    //stop the task
    public void stopDownload(String blobId, BinaryDataHandler binaryDataCallback) {
        // A null blob id finds no task and is reported as 5003, since HashMap accepts a null key.
        DownloadTask task = tasks.get(blobId);
        try {
            if (task == null) {
                String errorMessage = String.format("%s for id %s", "Download task is not created!! ", blobId);
                throw new BinaryDataException(5003, errorMessage, blobId);
            }
            downloadCancelHandlers.put(blobId, binaryDataCallback);
            if (task.getState() == TaskState.Started) {
                // A running task is cancelled asynchronously. The callback fires when its
                // Cancelled event reaches handleStopEvent.
                task.stop();
            } else {
                // The task is unsubscribed first so that no later event from it reaches this
                // listener. The cleanup and the callback then run at once on the caller's thread.
                task.unsubscribeForTaskUpdates(this);
                handleStopEvent(task);
            }
        } catch (BinaryDataException e) {
            HashMap<String, Object> errorMetadata = getErrorContextFromException(e);
            if (binaryDataCallback != null) {
                binaryDataCallback.onDownloadCancelled(blobId, false, errorMetadata);
            }
            // On failure the task and the handler are dropped anyway, so a later call for this
            // blob id gets 5003.
            downloadCancelHandlers.remove(blobId);
            tasks.remove(blobId);
        }
    }

    private HashMap<String, Object> getErrorContextFromException(BaseException ex) {
        HashMap<String, Object> errorMetadataList = new HashMap<>();
        // errorCode keeps the type that getErrorCode returns, and errorMessage holds the domain.
        // processErrorInformation differs: it stores strings under errorCode, errorDomain and
        // errorMessage.
        errorMetadataList.put("errorCode", ex.getErrorCode());
        errorMetadataList.put("errorMessage", ex.getDomain());
        return errorMetadataList;
    }


    //set the task events and corresponding handlers
    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        // This method shares the manager's monitor with getBinary and createTask. Ended and
        // Errored both go to postProcess, and any state other than Ended, Errored, Paused and
        // Cancelled is ignored.
        DownloadTask downloadTask = (DownloadTask) taskEvent.getEventSourceTask();

        if (isTaskCompleted(taskEvent)) {
            BinaryLogger.logDebug("[BinaryDataManager taskEventReceived] End state received from task.." + downloadTask + " state " + taskEvent.getCurrentTaskState());
            boolean isTaskCompletedSucessfully;
            if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
                isTaskCompletedSucessfully = true;
            } else
                isTaskCompletedSucessfully = false;
            //remove the task from the collection
            tasks.remove(downloadTask.getName());
            // The task leaves tasks on Errored as well as on Ended. After that, startDownload or
            // resumeDownload for this blob id gets 5003 until createTask or getBinary builds a new
            // task.
            postProcess(downloadTask, isTaskCompletedSucessfully);
        } else if (taskEvent.getCurrentTaskState() == TaskState.Paused) {
            handlePauseEvent(downloadTask);
        } else if (taskEvent.getCurrentTaskState() == TaskState.Cancelled) {
            handleStopEvent(downloadTask);
        }
    }

    //check for task completed
    private boolean isTaskCompleted(TaskEvent taskEvent) {
        return (taskEvent.getCurrentTaskState() == TaskState.Ended) || (taskEvent.getCurrentTaskState() == TaskState.Errored);
    }


    private void handleStopEvent(DownloadTask downloadTask) {
        String databaseName = (String) downloadTask.getInputContext().get("SourceDB");
        String tableName = (String) downloadTask.getInputContext().get("TableName");
        String binaryColumnName = (String) downloadTask.getInputContext().get("BinaryColumn");
        String blobId = (String) downloadTask.getInputContext().get("BlobID");
        // The handler and the task are removed before the metadata is cleared. They are gone even
        // when clearing fails, and the handler is called exactly once.
        BinaryDataHandler binaryDataCallback = downloadCancelHandlers.get(blobId);
        downloadCancelHandlers.remove(blobId);
        tasks.remove(blobId);
        try {
            //clear the binary metadata
            DownloadTaskUtil.clearBinaryMetadata(context, databaseName, tableName, binaryColumnName, blobId);
        } catch (BinaryDataException e) {
            HashMap<String, Object> errorMetadata = getErrorContextFromException(e);
            if (binaryDataCallback != null) {
                binaryDataCallback.onDownloadCancelled(blobId, false, errorMetadata);
            }
            return;
        }
        if (binaryDataCallback != null) {
            binaryDataCallback.onDownloadCancelled(blobId, true, null);
        }
    }

    /**
     * At the time of pausing download ...there are two types of events
     * #1 : Pause Operation was successful. (under the condition there is no error information got populated in parallel)
     * #2: Pause Operation failed. Error Information received (under the condition there is error, or error handler invoked)
     */
    private void handlePauseEvent(DownloadTask downloadTask) {
        String blobId = (String) downloadTask.getInputContext().get("BlobID");
        BinaryLogger.logDebug("[BinaryDataManager handlePauseEvent] received pause event from task " + downloadTask + " for blobId " + blobId);
        BinaryDataHandler binaryDataCallback = downloadPauseHandlers.get(blobId);
        // The handler is removed up front so that each pause request is answered only once.
        downloadPauseHandlers.remove(blobId);

        //update the metadata for the task if we have some data..
        try {
            // The paused state is saved before the callback. If saving fails, the caller gets a
            // failure and the task's context is not reported.
            updateBinaryMetadata(downloadTask, BinaryDataManagerConstants.DOWNLOAD_PAUSED);
        } catch (BinaryDataException ex) {
            HashMap<String, Object> errorMetadata = getErrorContextFromException(ex);
            if (binaryDataCallback != null) {
                binaryDataCallback.onDownloadPaused(blobId, false, null, errorMetadata);
            }
            return;
        }//end of catch
        if (binaryDataCallback != null) {
            // The task's error context must hold an ArrayList under ErrorContext. An empty list
            // means the pause succeeded.
            int errorContextSize = ((ArrayList) (downloadTask.getErrorContext().get("ErrorContext"))).size();

            //setup the onSucess part of it
            if (errorContextSize == 0) {
                // The callback receives a copy of the output context, not the task's own map.
                HashMap<String, Object> outputContext = new HashMap(downloadTask.getOutputContext());
                BinaryLogger.logDebug("[BinaryDataManager handlePauseEvent] Output Context for blobId " + blobId + " is " + outputContext);
                binaryDataCallback.onDownloadPaused(blobId, true, outputContext, null);
            } else {
                HashMap<String, Object> errorContext = new HashMap(downloadTask.getErrorContext());
                BinaryLogger.logError("[BinaryDataManager handlePauseEvent] Error Context for blobId " + blobId + " is " + errorContext);
                binaryDataCallback.onDownloadPaused(blobId, false, null, processErrorInformation(errorContext));
            }
        }
    }

    private boolean updateBinaryMetadata(DownloadTask downloadTask, int state) throws BinaryDataException {

        String blobId = (String) downloadTask.getInputContext().get("BlobID");
        BinaryLogger.logDebug("[BinaryDataManager updateBinaryMetadata] update for task " + downloadTask + " with state " + state);
        //if the file path is made invalid (like being deleted the file) then return the state to DOWNLOAD_NOT_STARTED

        boolean filePathAccessible = downloadTask.getOutputContext().containsKey("FilePath");
        // If FilePath points to a missing file, the state is reset to DOWNLOAD_NOT_STARTED with an
        // empty localPath. If there is no FilePath in the output context, localPath is empty and
        // the state is kept. A null FilePath value is stored as localPath unchanged.
        String filePath = "";
        if (filePathAccessible) {
            String outputFilePath = (String) downloadTask.getOutputContext().get("FilePath");
            boolean fileDownloaded = true;
            //check the file path is accessible
            if (outputFilePath != null) {
                File actualFile = new File(outputFilePath);
                if (actualFile.exists() == false) {
                    fileDownloaded = false;
                }
            }
            //condition - not able to find the file
            if (!fileDownloaded) {
                state = BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED;
            } else {
                filePath = outputFilePath;
            }
        }
        String databaseName = (String) downloadTask.getInputContext().get("SourceDB");
        HashMap<String, String> metadata = new HashMap<>();

        metadata.put("state", String.valueOf(state));
        metadata.put("localPath", filePath);
        boolean updated = DownloadTaskUtil.updateBinaryMetadata(context, databaseName, blobId, metadata);
        if (updated) {
            BinaryLogger.logDebug("State of the task with blob id " + blobId + "updated to state " + BinaryDataManagerConstants.states.get(state));
        }
        return updated;
    }//end of updateBinaryMetadata


    HashMap<String, Object> processErrorInformation(HashMap<String, Object> erroneousMetadata) {
        HashMap<String, Object> errorMetadata = new HashMap<>(8);

        // When several entries hold exceptions, each one overwrites errorCode, errorDomain and
        // errorMessage. HashMap iteration order then decides which exception is reported.
        Iterator it = erroneousMetadata.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry errorData = (Map.Entry) it.next();

            if (errorData.getValue() instanceof BaseException) {
                BinaryDataException ex = (BinaryDataException) errorData.getValue();
                errorMetadata.put("errorCode", String.valueOf(ex.getErrorCode()));
                errorMetadata.put("errorDomain", String.valueOf(ex.getDomain()));
                errorMetadata.put("errorMessage", String.valueOf(ex.getMessage()));

            } else if (errorData.getValue() instanceof ArrayList) {
                ArrayList errorList = (ArrayList) errorData.getValue();
                //only the first entry of the list is reported
                if (!errorList.isEmpty()) {
                    Object error = errorList.get(0);
                    if (error instanceof BaseException) {
                        BaseException ex = (BaseException) error;

                        errorMetadata.put("errorCode", String.valueOf(ex.getErrorCode()));
                        errorMetadata.put("errorDomain", String.valueOf(ex.getDomain()));
                        errorMetadata.put("errorMessage", String.valueOf(ex.getMessage()));
                    }
                }
            } else {
                // Entries that are neither exceptions nor lists are kept as strings under their
                // own key, next to the three error keys.
                errorMetadata.put(String.valueOf(errorData.getKey()), String.valueOf(errorData.getValue()));
            }
            // Entries are removed while iterating, so the map passed in comes back empty. Both
            // callers pass in a copy so that the task's own error context stays intact.
            it.remove();
        }
        return errorMetadata;
    }//end of process error Information

    private void postProcess(DownloadTask downloadTask, boolean isTaskCompletedSucessfully) {
        String outputFilePath = null;
        //execute the callback which will give a notification.. to caller
        String blobId = (String) downloadTask.getInputContext().get("BlobID");
        BinaryLogger.logDebug("[BinaryDataManager postProcess] task.. " + downloadTask + " with blobId " + blobId);

        // The state starts as FILE_AVAILABLE for Ended and DOWNLOAD_ERRORED for Errored.
        // updateBinaryMetadata may still lower either one to DOWNLOAD_NOT_STARTED when the file is
        // gone.
        int state = BinaryDataManagerConstants.FILE_AVAILABLE;

        //check for the case if the task dint end successfully
        if (isTaskCompletedSucessfully == false) {
            state = BinaryDataManagerConstants.DOWNLOAD_ERRORED;
        }

        //now lets check the file is available locally or not
        boolean fileAvailableInLocalStorage = downloadTask.getOutputContext().containsKey("FilePath");
        if (fileAvailableInLocalStorage) {
            outputFilePath = (String) downloadTask.getOutputContext().get("FilePath");
        }
        Boolean fileDownloaded = true;
        //check the file path is accessible
        if (fileAvailableInLocalStorage && state == BinaryDataManagerConstants.FILE_AVAILABLE) {
            // The existence check runs only for an Ended task that reported a FilePath. Otherwise
            // fileDownloaded stays true.
            if (outputFilePath != null) {
                File actualFile = new File(outputFilePath);
                if (actualFile.exists() == false) {
                    fileDownloaded = false;
                }
            }
        }

        //remove the handlers we need to serve
        BinaryDataHandler downloadCompleteHandler = downloadCompleteHandlers.get(blobId);
        // The handler and the task are removed before the metadata update. A repeated end event
        // for the same blob id therefore finds no handler and calls nobody.
        downloadCompleteHandlers.remove(blobId);
        tasks.remove(blobId);
        try {
            updateBinaryMetadata(downloadTask, state);
        } catch (BinaryDataException ex) {
            HashMap<String, Object> errorMetadata = getErrorContextFromException(ex);
            if (downloadCompleteHandler != null) {
                downloadCompleteHandler.onDownloadComplete(blobId, false, "", errorMetadata);
            }
            return;
        }//end of catch
        //identify the handler to serve it up
        BinaryDataHandler binaryDataHandler = downloadCompleteHandler;
        if (binaryDataHandler != null) {
            ArrayList errorContextList = (ArrayList) downloadTask.getErrorContext().get("ErrorContext");
            //setup the onSuceess part of it
            if (errorContextList.size() == 0) {
                if (downloadTask.getOutputContext() != null) {
                    BinaryLogger.logDebug("[BinaryDataManager postProcess] outputContext for download " + downloadTask.getOutputContext());

                    //file should be downloaded
                    if (fileDownloaded == false) {
                        // An empty error list with a missing file is reported as code 6002. It is
                        // wrapped in an ErrorContext list rather than in the flat keys that
                        // processErrorInformation produces.
                        BinaryLogger.logDebug("[BinaryDataManager postProcess] fileDownloaded is empty triggering failureCallback");
                        HashMap<String, Object> errorMetadata = new HashMap<>();
                        errorContextList = new ArrayList<>();
                        String message = "Download operation of binary failed ";
                        String domain = "Failed to download binary file, either the file does not exist or invalid";
                        String errorMessage = String.format("%s - %s", message, domain);
                        BinaryDataException filePathInvalidException = new BinaryDataException(6002, errorMessage, null);
                        errorContextList.add(filePathInvalidException);
                        errorMetadata.put("ErrorContext", errorContextList);
                        binaryDataHandler.onDownloadComplete(blobId, false, null, errorMetadata);
                    } else {
                        binaryDataHandler.onDownloadComplete(blobId, true, outputFilePath, null);
                    }
                } else { //outputContext is null.. this should never happen
                    BinaryLogger.logWarning("[BinaryDataManager postProcess] outputContext for download " + downloadTask.getName() + " is null");
                }
            } else { //there was an error context
                HashMap<String, Object> erroneousMetadata = new HashMap(downloadTask.getErrorContext());
                HashMap<String, Object> errorMetadata = processErrorInformation(erroneousMetadata);
                binaryDataHandler.onDownloadComplete(blobId, false, null, errorMetadata);
            }
        }//end of if binaryDataCallback
    }

    /**
     * In this holder idiom, the instance is built on the first getInstance call. Class
     * initialization guarantees a single instance across threads.
     */
    private static class SingletonHelper {
        private static final BinaryDataManager INSTANCE = new BinaryDataManager();
    }

}
