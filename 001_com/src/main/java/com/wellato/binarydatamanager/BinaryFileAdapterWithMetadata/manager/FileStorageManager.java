/*
 * Accepts list, upload, download, update and delete requests for remote binary files and starts a
 * task from the task framework for each one. Each public method validates its inputs, builds a new
 * input map that holds the URL, callback, options and stored Android context, adds its own keys,
 * and starts the task. Exceptions raised while a request is being prepared are never rethrown;
 * they reach the caller's failure callback. Downloads are also tracked by file id, so a second
 * download of the same file is refused. The manager listens to each download task and, when it
 * ends, errors or is cancelled, clears the entry and passes a trimmed result to the callback.
 * setContext is meant to run before any request, or each request logs a warning.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryDeletionTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryDownloaderTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryListTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryUpdaterTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryUploaderTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.QueryParamUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ValidationUtils;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants.CALLBACK;
import static com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants.FILE_ID;
import static com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants.FILTER;
import static com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants.METADATA;
import static com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants.QUERY_PARAMS_FOR_DOWNLOAD;
import static com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants.RECORDS;
import static com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants.REQUEST_CONTEXT;
import static com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants.UPLOAD_PARAMS;
import static com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants.URL;

/**
 * Single shared manager. All requests and all download events go through the one instance, so the
 * download map below is shared process-wide.
 */
public final class FileStorageManager implements ITaskListener {
    /**
     * Application context handed to every task through the input map; it stays null until
     * setContext is called.
     */
    private Context context = null;
    /**
     * Download tasks in flight, keyed by file id. It is only read or changed inside the
     * synchronized download and taskEventReceived paths. Removal looks up the task's name, so an
     * entry is cleared only if that name equals the file id given to the downloader's constructor.
     */
    private Map<String, Task> downloadTaskMap = new HashMap<>();

    /**
     * Holder idiom: the JVM initialises SingletonHelper, and so builds INSTANCE, once, on the
     * first call, without explicit locking.
     */
    public static FileStorageManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private FileStorageManager() {

    }

    /**
     * Not synchronized; requests already started keep the context value that was read when their
     * input map was built.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Only the URL is required. A missing filter or missing headers logs a warning and leaves that
     * key out of the map. A BinaryDataException from validation is passed on as it is; any other
     * exception is wrapped with code 6003.
     */
    public void listFiles(String url, String filter, Map<String, String> headers, BinaryCallback callback, Map<String, Object> options) {
        try {
            ValidationUtils.validateUrl(url);

            BinaryListTask binaryListTask = new BinaryListTask(true);
            HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);

            // A filter of only spaces, such as "   ", trims to length 0 and counts as absent.
            if (filter != null && filter.trim().length() > 0) {
                inputContext.put(FILTER, filter);
            } else {
                BinaryLogger.logWarning("No filter is defined");
            }
            if (headers != null) {
                inputContext.put("headers", headers);
            } else {
                BinaryLogger.logWarning("Headers are not defined");
            }
            binaryListTask.setInputContext(inputContext);
            binaryListTask.start();
        } catch (BinaryDataException exception) {
            CallbackUtility.executeFailureCallback(callback, exception, "Unexpected exception");
        } catch (Exception e) {
            CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6003, "Network operation failed ", e, null), "Unexpected exception");
        }
    }


    /**
     * Validation can return replacement maps, so the returned uploadParams and options are used
     * from here on, not the caller's originals.
     */
    public void upload(String url, UploadInputType uploadInputType, Map<String, Object> uploadParams, BinaryCallback callback, Map<String, Object> options) {
        try {
            ValidationUtils.validateUrl(url);
            uploadParams = ValidationUtils.validateUploadParams(uploadParams, uploadInputType);
            options = ValidationUtils.fixChunkSizeIfNeeded(options);

            // The metadata map is expected to exist after validation. If it already has a file id,
            // the task is built with forceUpload true. If the cast fails or metadata is null, the
            // exception is caught below and reported with code 6006.
            boolean forceUpload = ((Map<String, String>) uploadParams.get(METADATA)).containsKey(FILE_ID);
            BinaryUploaderTask uploaderTask = new BinaryUploaderTask(forceUpload);

            HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);
            inputContext.put(UPLOAD_PARAMS, uploadParams);
            uploaderTask.setInputContext(inputContext);
            uploaderTask.start();

        } catch (BinaryDataException exception) {
            CallbackUtility.executeFailureCallback(callback, exception, "Unexpected exception");
        } catch (Exception e) {
            CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6006, "Upload error", e, null), "Unexpected exception");
        }
    }

    /**
     * Synchronized with taskEventReceived, so the check-then-put on downloadTaskMap cannot
     * interleave with a removal made when a download finishes.
     */
    public synchronized void download(String url, Map<String, Object> downloadParams, BinaryCallback callback, Map<String, Object> options) {
        try {
            ValidationUtils.validateUrl(url);
            ValidationUtils.validateDownloadParams(downloadParams);

            Map<String, String> downloadParamMetadata = (Map<String, String>) downloadParams.get(METADATA);
            Map<String, String> downloadParamHeaders = (Map<String, String>) downloadParams.get("headers");

            // A missing file id throws a NullPointerException here. The general catch turns it
            // into a failure callback with code 6006.
            String file_id = downloadParamMetadata.get(FILE_ID).toString();
            // Duplicate request for a file already downloading: the caller gets code 10002 and no
            // task is started; the first download carries on.
            if (downloadTaskMap.containsKey(file_id)) {
                CallbackUtility.executeFailureCallback(callback, new BinaryDataException(10002, "File download already in progress", file_id), "Another download is in progress for " + file_id);
            } else {
                BinaryDownloaderTask downloaderTask = new BinaryDownloaderTask(file_id);
                HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);
                inputContext.put("headers", downloadParamHeaders);
                // The metadata is sent twice: once turned into a filter string, and once raw under
                // QUERY_PARAMS_FOR_DOWNLOAD. The raw copy is returned to the caller under
                // REQUEST_CONTEXT when the task finishes.
                inputContext.put(FILTER, QueryParamUtils.generateFilterString(downloadParamMetadata));
                inputContext.put(QUERY_PARAMS_FOR_DOWNLOAD, downloadParamMetadata);

                downloaderTask.setInputContext(inputContext);
                // Subscribing and registering before start() ensures that an event raised during
                // start is delivered here and finds the map entry to remove. A stale entry would
                // block every later download of that file.
                downloaderTask.subscribeForTaskUpdates(this);

                downloadTaskMap.put(file_id, downloaderTask);
                downloaderTask.start();
            }
        } catch (BinaryDataException exception) {
            CallbackUtility.executeFailureCallback(callback, exception, "Unexpected exception");
        } catch (Exception e) {
            CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6006, "Upload error", e, null), "Unexpected exception");
        }
    }

    /**
     * Headers and metadata are copied from updateParams even when absent, so the task may get null
     * values under those keys.
     */
    public void update(String url, Map<String, Object> updateParams, BinaryCallback callback, Map<String, Object> options) {
        try {
            ValidationUtils.validateUrl(url);
            ValidationUtils.validateUpdateParams(updateParams);

            BinaryUpdaterTask binaryUpdaterTask = new BinaryUpdaterTask();
            HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);
            inputContext.put("headers", updateParams.get("headers"));
            inputContext.put(METADATA, updateParams.get(METADATA));
            binaryUpdaterTask.setInputContext(inputContext);
            binaryUpdaterTask.start();

        } catch (BinaryDataException exception) {
            CallbackUtility.executeFailureCallback(callback, exception, "Unexpected exception");
        } catch (Exception e) {
            CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6020, "Update operation failed", e, null), "Unexpected exception");
        }
    }

    /**
     * The caller's requestContext map is changed in place by adding the file id; if no map is
     * given, a new one is created.
     */
    public void deleteById(String url, String fileId, Map<String, Object> requestContext, Map<String, String> headers, BinaryCallback callback, Map<String, Object> options) {
        try {
            ValidationUtils.validateUrl(url);
            ValidationUtils.validateFileIdForDeletion(fileId);

            if (requestContext == null) {
                requestContext = new HashMap<>();
            }
            requestContext.put(FILE_ID, fileId);
            startDeletionTask(url, requestContext, headers, callback, options);
        } catch (BinaryDataException exception) {
            CallbackUtility.executeFailureCallback(callback, exception, "Unexpected exception");
        } catch (Exception e) {
            CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6024, "Unable to perform Delete", e, null), "Unexpected exception");
        }
    }

    /**
     * The request context must pass validateDeleteParams and is then sent unchanged as the
     * deletion criteria.
     */
    public void deleteByCriteria(String url, Map<String, Object> requestContext, Map<String, String> headers, BinaryCallback callback, Map<String, Object> options) {
        try {
            ValidationUtils.validateUrl(url);
            ValidationUtils.validateDeleteParams(requestContext);
            startDeletionTask(url, requestContext, headers, callback, options);
        } catch (BinaryDataException exception) {
            CallbackUtility.executeFailureCallback(callback, exception, "Unexpected exception");
        } catch (Exception e) {
            CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6024, "Unable to perform Delete", e, null), "Unexpected exception");
        }
    }

    /**
     * Shared by both delete entry points; it throws to its callers, which turn any exception into
     * a failure callback with code 6024.
     */
    private void startDeletionTask(String url, Map<String, Object> requestContext, Map<String, String> headers, BinaryCallback callback, Map<String, Object> options) throws Exception {
        HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);
        inputContext.put(REQUEST_CONTEXT, requestContext);
        if (headers != null) {
            inputContext.put("headers", headers);
        } else {
            BinaryLogger.logWarning("Headers are not defined");
        }
        BinaryDeletionTask binaryDeletionTask = new BinaryDeletionTask();
        binaryDeletionTask.setInputContext(inputContext);
        binaryDeletionTask.start();
    }

    /**
     * Builds a new mutable map for each request, so tasks never share input state. URL is always
     * set. Callback, options and context are added only when non-null, so tasks see a missing key
     * rather than a null value.
     */
    private HashMap<String, Object> generateCommonInputContext(String url, BinaryCallback callback, Map<String, Object> options) {
        HashMap<String, Object> inputContext = new HashMap<>();
        inputContext.put(URL, url);

        if (callback != null) {
            inputContext.put(CALLBACK, callback);
        } else {
            BinaryLogger.logWarning("Callback is not defined");
        }

        if (options != null) {
            inputContext.put("options", options);
        } else {
            BinaryLogger.logWarning("Options is not defined");
        }

        if (this.context != null) {
            inputContext.put("applicationContext", this.context);
        } else {
            BinaryLogger.logWarning("context is null - operation may fail");
        }
        return inputContext;
    }

    /**
     * Only downloader tasks are handled here. Ended counts as success; Errored and Cancelled both
     * count as failure. Other states are ignored.
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        if (taskEvent.getEventSourceTask() instanceof BinaryDownloaderTask) {
            if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
                handleSuccessForDownloadTask(taskEvent);
            } else if (taskEvent.getCurrentTaskState() == TaskState.Errored || taskEvent.getCurrentTaskState() == TaskState.Cancelled) {
                handleFailureForDownloadTask(taskEvent);
            }
        }
    }

    /**
     * The entry is removed before the callback runs, so a callback that starts a new download of
     * the same file is not refused as a duplicate.
     */
    private void handleSuccessForDownloadTask(TaskEvent taskEvent) {
        downloadTaskMap.remove(taskEvent.getEventSourceTask().getName());
        BinaryCallback callback = getBinaryCallback(taskEvent);
        if (callback != null) {
            callback.execute(CallbackType.Success, trimOutputContextForDownloaderTask(taskEvent.getOutputContext()));
        } else {
            BinaryLogger.logWarning("Success callback not defined");
        }
    }

    /**
     * Merges the trimmed output first and the error list second, so an output key named
     * "ErrorContext" is overwritten by the error strings. CallbackUtility receives the message to
     * log if the callback is null.
     */
    private void handleFailureForDownloadTask(TaskEvent taskEvent) {
        downloadTaskMap.remove(taskEvent.getEventSourceTask().getName());
        BinaryCallback callback = getBinaryCallback(taskEvent);
        Map<String, Object> errorContext = new HashMap<>();
        errorContext.putAll(trimOutputContextForDownloaderTask(taskEvent.getOutputContext()));
        errorContext.putAll(extractErrorContext(taskEvent));
        CallbackUtility.executeFailureCallback(callback, errorContext, "Failure callback not defined");
    }

    /**
     * Returns null when the request was made without a callback, since generateCommonInputContext
     * omits the key in that case.
     */
    private BinaryCallback getBinaryCallback(TaskEvent taskEvent) {
        BinaryCallback callback = null;
        if (taskEvent.getInputContext().containsKey(CALLBACK)) {
            callback = (BinaryCallback) taskEvent.getInputContext().get(CALLBACK);
        }
        return callback;
    }

    /**
     * Turns each throwable into its toString text; two throwables give a list of two strings under
     * "ErrorContext". The task's error context must contain that list, or iterating a null list
     * throws a NullPointerException.
     */
    private HashMap<String, Object> extractErrorContext(TaskEvent taskEvent) {
        List<Throwable> throwableList = (List<Throwable>) taskEvent.getErrorContext().get("ErrorContext");
        List<String> errors = new ArrayList<>();
        for (Throwable throwable : throwableList) {
            errors.add(throwable.toString());
        }
        HashMap<String, Object> errorContextMap = new HashMap<String, Object>();
        errorContextMap.put("ErrorContext", errors);
        return errorContextMap;
    }

    /**
     * Changes the task's output map in place. For example, an output holding RECORDS,
     * QUERY_PARAMS_FOR_DOWNLOAD={id:7} and other keys comes back without RECORDS, with
     * REQUEST_CONTEXT={id:7}, and with the other keys unchanged.
     */
    private Map<String, Object> trimOutputContextForDownloaderTask(Map<String, Object> outputContext) {
        outputContext.remove(RECORDS);
        if (outputContext.containsKey(QUERY_PARAMS_FOR_DOWNLOAD)) {
            Map<String, String> queryParams = (Map<String, String>) outputContext.get(QUERY_PARAMS_FOR_DOWNLOAD);
            outputContext.remove(QUERY_PARAMS_FOR_DOWNLOAD);
            outputContext.put(REQUEST_CONTEXT, queryParams);
        }
        return outputContext;
    }

    /**
     * Lazy-initialisation holder for the single FileStorageManager instance.
     */
    private static class SingletonHelper {
        private static final FileStorageManager INSTANCE = new FileStorageManager();
    }
}
