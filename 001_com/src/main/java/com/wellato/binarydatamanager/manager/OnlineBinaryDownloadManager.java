/*
 * Runs online file downloads as tasks and reports their outcome through IBinaryDownloadCallbacks.
 * createAndStartOnlineDownloadTask first builds a DownloadTask whose input context carries the
 * URL, headers, target path and flags, and registers it in downloadTasksMap under its blob id. It
 * then subscribes this manager to the task and starts it. When the task reaches Ended or Errored,
 * taskEventReceived removes the map entry and calls the completion or failure callback. setContext
 * must be called before any download, because the target path is built from the application data
 * directory.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.task.DownloadTask;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
import com.wellato.binarydatamanager.util.TemplateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBinaryDownloadManager implements ITaskListener {

    /**
     * Used to locate the data directory and handed to each task as applicationContext; null until
     * setContext is called.
     */
    private Context context;


    /**
     * In-flight tasks by blob id; an entry lives from successful creation until the task ends or
     * errors, which is what blocks a second download with the same id.
     */
    private HashMap<String, DownloadTask> downloadTasksMap = new HashMap<>();

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialisation makes that happen once.
     */
    private static class SingletonHelper {
        private static final OnlineBinaryDownloadManager INSTANCE = new OnlineBinaryDownloadManager();
    }

    /**
     * Get unique instance of OnlineBinaryDownloadManager
     * @return :
     *            - unique instance of OnlineBinaryDownloadManager
     */
    public static OnlineBinaryDownloadManager getInstance() {
        return OnlineBinaryDownloadManager.SingletonHelper.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private OnlineBinaryDownloadManager() {

    }

    /**
     * Any BinaryDataException from creating or starting the task goes to onDownloadFailure with
     * the blob id carried by the exception, so this method does not throw it.
     */
    public void createAndStartOnlineDownloadTask(HashMap<String, Object> downloadContext,
                                                 boolean isStreaming,
                                                 HashMap<String, Object> serviceConfig,
                                                 IBinaryDownloadCallbacks binaryDownloadCallback,
                                                 HashMap<String, Object> authContext) {
        try {
            String downloadTaskId = checkAndCreateDownloadTask(downloadContext, isStreaming, serviceConfig, authContext);
            startDownloadTask(downloadTaskId, binaryDownloadCallback);
        } catch (BinaryDataException binaryException) {
            if (binaryDownloadCallback != null)
                binaryDownloadCallback.onDownloadFailure(binaryException.getBlobId(), binaryException, downloadContext);
            else
                BinaryLogger.logWarning("No binaryDownloadCallback found " + binaryException.toString());
        }
    }


    /**
     * An unknown id and a refusal from the task both surface as error 5011; the map entry is
     * removed only in postProcess, not here.
     */
    public boolean cancelDownloadTask(String blobId)
            throws BinaryDataException {

        Task downloadTask = this.downloadTasksMap.get(blobId);

        if (downloadTask == null) {
            throw new BinaryDataException(5011,
                    "Task cannot be cancelled",
                    new NullPointerException("No such running download task found"), blobId);
        }

        try {
            return downloadTask.cancel();
        } catch (TaskCannotCancelException | TaskCancellationInProgressException exception) {
            throw new BinaryDataException(5011, "Task cannot be cancelled", exception, blobId);
        }
    }


    private String checkAndCreateDownloadTask(HashMap<String, Object> downloadContext,
                                              boolean isStreaming,
                                              HashMap<String, Object> serviceConfig,
                                              HashMap<String, Object> authContext) throws BinaryDataException {
        // Without a fileId the id is an underscore plus the current milliseconds, e.g. _12345;
        // with one, String.valueOf of its value is used.
        String blobId = "_" + System.currentTimeMillis();
        if(downloadContext.containsKey("fileId")) {
            blobId = String.valueOf(downloadContext.get("fileId"));
        }
        // The path is computed, and the downloads folder created if needed, before the duplicate
        // check below.
        String downloadFilePath = getFilePath(blobId);

        if (downloadTasksMap.containsKey(blobId))
            throw new BinaryDataException(10002, "File download already in progress", blobId);

        DownloadTask downloadTask = new DownloadTask(blobId);
        // Service config is copied first, so the keys put afterwards override any same-named
        // entries.
        downloadTask.getInputContext().putAll(serviceConfig);

        // For HMACDigest auth, the service config is serialised to JSON and its placeholders are
        // filled from downloadContext. The AuthParameters object of the result then feeds
        // S3HMACGenerator with an empty body for a download, and the signed headers go under the
        // lowercase key headers.
        if(serviceConfig.containsKey("Auth") && ("HMACDigest".equals(serviceConfig.get("Auth")))) {
            String refinedSignatureValueJSON = String.valueOf(TemplateUtil.populateJSONTemplate(String.valueOf(new JSONObject(serviceConfig)), downloadContext).
                    get("processedTemplate"));
            JSONObject signatureValueJSONObject;
            try {
                signatureValueJSONObject = (JSONObject) new JSONObject(refinedSignatureValueJSON).get("AuthParameters");
            } catch (JSONException jsonException) {
                BinaryLogger.logError("[OnlineBinaryDownloadManager checkAndCreateDownloadTask] " +
                        "caught exception while parsing the template to JSONObject" + jsonException.getMessage());
                // Error 5009 when the filled template is not valid JSON or has no AuthParameters
                // entry.
                throw new BinaryDataException(5009, "Unable to covert to JSON Object", jsonException, blobId);
            }
            S3HMACGenerator s3HMACGenerator = new S3HMACGenerator(CommonUtils.getHashMapFromJSONObject(signatureValueJSONObject),
                    refinedSignatureValueJSON, "".getBytes(), S3HMACGenerator.OperationType.DOWNLOAD);
            downloadTask.getInputContext().put("Headers".toLowerCase(), s3HMACGenerator.getRequestHeaders());
        }

        downloadTask.getInputContext().put("Context", downloadContext);
        downloadTask.getInputContext().put("BlobID", blobId);
        downloadTask.getInputContext().put("FilePath", downloadFilePath);
        downloadTask.getInputContext().put("Streaming", isStreaming);
        downloadTask.getInputContext().put("OnlineDownloadTask", true);
        downloadTask.getInputContext().put("applicationContext", context);

        String mURL;
        // An explicit URL is used as given; otherwise the endpoint comes from serviceConfig and
        // authContext, and authorization from authContext is added to a copy of the current
        // headers map.
        if(serviceConfig.containsKey("URL")) {
            mURL = serviceConfig.get("URL").toString();
        } else {
            mURL = CommonUtils.getEndPointURL(serviceConfig, authContext);
            HashMap<String, String> headerMap = CommonUtils.injectKonyAuthorization(
                    new HashMap<>((Map<String, String>) downloadTask.getInputContext().get("Headers".toLowerCase())), authContext);
            downloadTask.getInputContext().put("Headers".toLowerCase(), headerMap);
        }
        if (mURL == null) {
            throw new BinaryDataException(6005, "Missing server url", blobId);
        }
        // The URL may also hold placeholders, filled from downloadContext like the auth template.
        String refinedMURL = TemplateUtil.populateJSONTemplate(mURL,
                        downloadContext).get("processedTemplate").toString();
        downloadTask.getInputContext().put("URL", refinedMURL);

        // Registered only after every step above succeeded, so a failed creation leaves no entry.
        downloadTasksMap.put(blobId, downloadTask);

        return blobId;
    }

    /**
     * Returns dataDir/downloads/<millis>_<last path segment>; for fileName a/b.png at time 12345
     * this gives .../downloads/12345_b.png, so downloads started in different milliseconds get
     * distinct files.
     */
    private String getFilePath(String fileName) {
        String directory;
        directory = String.format("%s/downloads/", this.context.getApplicationInfo().dataDir);
        File downloadFolder = new File(directory);

        if (!downloadFolder.exists()) {
            BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            downloadFolder.mkdirs();
        }

        return String.format("%s%s_%s", directory, System.currentTimeMillis(), new File(fileName).getName());
    }

    private void startDownloadTask(String blobId,
                                   IBinaryDownloadCallbacks binaryDownloadCallback)
            throws BinaryDataException {
        if (!downloadTasksMap.containsKey(blobId))
            throw new BinaryDataException(5005, "Null value received for the binary operation ", blobId);

        DownloadTask downloadTask = downloadTasksMap.get(blobId);
        // Stored in the task's input context so postProcess can recover the callback from the task
        // alone.
        downloadTask.getInputContext().put("BinaryDownloadCallbacks", binaryDownloadCallback);
        // Subscription comes before start, so the manager is already listening when the task
        // begins emitting events.
        downloadTask.subscribeForTaskUpdates(this);
        if (binaryDownloadCallback != null)
            binaryDownloadCallback.onFileDownloadStarted(blobId, (HashMap<String, Object>) downloadTask.getInputContext().get("Context"));
        downloadTask.start();
    }

    /**
     * Only Ended and Errored events act, with Ended meaning success; synchronized on the manager,
     * so completions of different tasks are handled one at a time.
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        if (event.getEventSourceTask() instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask)event.getEventSourceTask();

            if (isTaskCompleted(event)) {
                BinaryLogger.logDebug("[BinaryDataManager taskEventReceived] End state received from task.." + downloadTask
                        + " state " + event.getCurrentTaskState());
                postProcess(event, event.getCurrentTaskState() == TaskState.Ended);
                downloadTask.unsubscribeForTaskUpdates(this);
            }
        }
    }

    private boolean isTaskCompleted(TaskEvent taskEvent) {
        return (taskEvent.getCurrentTaskState() == TaskState.Ended ||
                taskEvent.getCurrentTaskState() == TaskState.Errored);
    }

    private void postProcess (TaskEvent taskEvent, boolean isSuccess) {
        if (taskEvent.getEventSourceTask() instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask)taskEvent.getEventSourceTask();
            String blobId = (String)downloadTask.getInputContext().get("BlobID");
            IBinaryDownloadCallbacks binaryDownloadCallback = (IBinaryDownloadCallbacks)downloadTask.getInputContext().get("BinaryDownloadCallbacks");
            // Removed before any callback runs, so a callback may start a new download with the
            // same blob id without hitting error 10002.
            downloadTasksMap.remove(blobId);
            if (binaryDownloadCallback != null) {
                if (isSuccess) {
                    // FilePath comes from the task's output context, or null if the task did not
                    // set it; Context is read from the event's input context.
                    binaryDownloadCallback.onFileDownloadCompleted(blobId,
                            downloadTask.getOutputContext().containsKey("FilePath") ?
                                    (String)downloadTask.getOutputContext().get("FilePath"):null,
                            (HashMap<String, Object>)taskEvent.getInputContext().get("Context"));
                }

                else {
                    // Failure becomes error 6002, with each Throwable from the event's
                    // ErrorContext list attached as an inner exception in list order.
                    BinaryDataException exception = new BinaryDataException(6002, "Download operation of binary failed ", blobId);
                    for (Throwable blobException : (List<Throwable>)taskEvent.getErrorContext().get("ErrorContext")) {
                        exception.addInnerException(blobException);
                    }
                    binaryDownloadCallback.onDownloadFailure(blobId, exception, (HashMap<String, Object>)taskEvent.getInputContext().get("Context"));
                }
            }
        }
    }
}
