package com.wellato.binarydatamanager.manager;

import android.content.Context;
import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.task.UploadTemplateGetterTask;
import com.wellato.binarydatamanager.uploadHandlers.AbstractBackendUploadHandlerTask;
import com.wellato.binarydatamanager.uploadHandlers.BytesUploadHandlerTask;
import com.wellato.binarydatamanager.uploadHandlers.MultipartUploadHandlerTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.UnknownFormatConversionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that starts each upload as a template fetch and then a backend upload,
 * and listens to both tasks' events to chain them and report failures.
 */
public class OnlineBinaryUploadManager implements ITaskListener {

    private Context context;

    /**
     * Holds both template-getter and backend upload tasks under their getID(), while each is
     * running. cancelUploadTask looks up by the session ID, so it only finds a task whose getID()
     * matches it.
     */
    private HashMap<String, Task> uploadTemplateGetterTaskMap = new HashMap<>();

    private OnlineBinaryUploadManager() {
        // No-op
    }

    private static class SingletonHelper {
        private static final OnlineBinaryUploadManager INSTANCE = new OnlineBinaryUploadManager();
    }

    public static OnlineBinaryUploadManager getInstance() {
        return OnlineBinaryUploadManager.SingletonHelper.INSTANCE;
    }

    /**
     * To set the application Context
     * @param context Application context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * To kickstart the upload process in the background, returns a unique session Id for this file upload. Prerequisite
     * - the applicationContext that is set before a call is made to this method
     */
    public String createAndStartOnlineUploadTask(HashMap<String, Object> uploadConfig, IBinaryUploadCallbacks binaryUploadCallback, HashMap<String, Object> options) {
        String sessionId = null;
        try {
            sessionId = generateSessionId();

            // There is a possibility of a few params being invalid at this point but we will check for the validity of only some. Most of the params will be checked
            // later on during the upload process. A BinaryDataException will be thrown by the framework in this case.
            validateInputs(sessionId, uploadConfig);

            UploadTemplateGetterTask uploadTemplateGetterTask = new UploadTemplateGetterTask(sessionId);

            uploadTemplateGetterTask.getInputContext().put("Context", uploadConfig);
            // Every uploadConfig key is also copied in flat. The puts after this one replace
            // same-named uploadConfig entries, so the callback argument wins over any
            // BinaryUploadCallbacks value inside uploadConfig.
            uploadTemplateGetterTask.getInputContext().putAll(uploadConfig);
            uploadTemplateGetterTask.getInputContext().put("BinaryUploadCallbacks", binaryUploadCallback);
            uploadTemplateGetterTask.getInputContext().put("applicationContext", this.context);


            // Caller headers go into a fresh map, so adding Content-Type leaves the caller's map
            // unchanged. Content-Type always replaces any value the caller supplied.
            HashMap<String, String> uploadTemplateGetterTaskHeader = new HashMap<String, String>();

            if (uploadTemplateGetterTask.getInputContext().containsKey("headers")){
                // validateInputs only checks that headers is a Map, so the key and value types are
                // not checked by this cast.
                Map<String, String> headersInput = (Map<String, String>) uploadTemplateGetterTask.getInputContext().get("headers");
                uploadTemplateGetterTaskHeader.putAll(headersInput);
            }
            uploadTemplateGetterTaskHeader.put("Content-Type", "application/x-www-form-urlencoded");
            uploadTemplateGetterTask.getInputContext().put("headers", uploadTemplateGetterTaskHeader);

            if (options != null) {
                uploadTemplateGetterTask.getInputContext().put("options", options);
            }

            uploadTemplateGetterTask.subscribeForTaskUpdates(this);
            // Subscribing and registering before start() means handleTaskCompletion's removal
            // cannot run before the entry exists, so a fast-finishing task leaves no stale entry.
            uploadTemplateGetterTaskMap.put(uploadTemplateGetterTask.getID(), uploadTemplateGetterTask);
            uploadTemplateGetterTask.start();
        } catch (BinaryDataException e) {
            if (binaryUploadCallback != null) {
                BinaryLogger.logInfo("Invoking onUploadFailure");
                binaryUploadCallback.onUploadFailure(sessionId,e, null, uploadConfig);
            } else {
                BinaryLogger.logError("No binaryUploadCallback found " + Log.getStackTraceString(e));
            }
        }

        return sessionId;
    }

    /**
     * Use this method to cancel the task identified by the sessionId
     * @param sessionId - an input of type String as retrieved from the method createAndStartOnlineUploadTask
     * @throws BinaryDataException
     */
    public void cancelUploadTask(String sessionId) throws BinaryDataException {
        Task task = uploadTemplateGetterTaskMap.get(sessionId);

        // A task is removed on Errored or Ended, so cancelling a finished or unknown session ends
        // up here with 5011.
        if (task == null) {
            throw new BinaryDataException(5011, "Task cannot be cancelled", new NullPointerException("No such running upload task found"), sessionId);
        }

        try {
            task.cancel();
        } catch (TaskCannotCancelException | TaskCancellationInProgressException e) {
            throw new BinaryDataException(5011, "Task cannot be cancelled", e, sessionId);
        }
    }

    /**
     * A utility method to perform some basic validation on the inputs. Throws error in case of an invalid input.
     *
     * @param sessionId The ID of the current session. Helps us in logging properly.
     * @param uploadConfig The upload configuration parameters
     * @throws BinaryDataException In case of wrong input
     */
    private void validateInputs(String sessionId, HashMap<String, Object> uploadConfig) throws BinaryDataException {

        BinaryLogger.logInfo("Validating inputs for upload");
        // Error codes used below: 6010 for a missing parameter, 6011 for a wrong type, 6012 for a
        // bad value.
        if (uploadConfig == null || uploadConfig.size() == 0) {
            throw new BinaryDataException(6010,
                    "Unable to upload file - Missing parameter",
                    new NullPointerException("Null or empty uploadConfig"), sessionId);
        }

        BinaryLogger.logInfo("Validating URL");

        // Validate that the URL is present and is of the proper type and not null
        if (!uploadConfig.containsKey("URL")) {
            throw new BinaryDataException(6010,
                    "Unable to upload file - Missing parameter",
                    new InvalidParameterException("Could not find URL"), sessionId);
        }

        Object url = uploadConfig.get("URL");
        if (!(url instanceof String)) {
            throw new BinaryDataException(6011,
                    "Unable to upload file - Invalid data type of parameter",
                    new UnknownFormatConversionException("Invalid data type found for URL"), sessionId);
        }

        // An empty URL string is rejected here. Any other URL format problem surfaces later,
        // during the upload.
        if (url.toString().length() == 0) {
            throw new BinaryDataException(6012,
                    "Unable to upload file - Invalid parameter value",
                    new NullPointerException("Empty string value found for URL"), sessionId);
        }

        BinaryLogger.logInfo("Completed validation of URL");


        // Validate that either the rawBytes or FilePath (native) key exists. But both cannot exist. Also validate the type and the values.
        boolean filePathExists = uploadConfig.containsKey("FilePath");
        boolean rawBytesExists = uploadConfig.containsKey("rawBytes");

        // Either rawBytes or FilePath key should exist in the datamap; and not both
        if (!filePathExists && !rawBytesExists) {
            throw new BinaryDataException(6010,
                    "Unable to upload file - Missing parameter",
                    new InvalidParameterException("Either FilePath or rawBytes needs to be specified"), sessionId);

        } else if (filePathExists && rawBytesExists) {
            throw new BinaryDataException(6012,
                    "Unable to upload file - Invalid parameter value",
                    new InvalidParameterException("FilePath and rawBytes - both CANNOT be specified"), sessionId);
        }

        if (filePathExists) {
            BinaryLogger.logInfo("Validating FilePath");

            // Validate that the FilePath is present and points to a valid native path
            Object filePath = uploadConfig.get("FilePath");
            if (!(filePath instanceof String)) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of FilePath is not a String"), sessionId);
            }

            String nativePath = filePath.toString();
            File fileRef = new File(nativePath);
            // Existence and size are checked only now. The file can still change or vanish before
            // the upload task reads it.
            if (!fileRef.exists()) {
                throw new BinaryDataException(6012,
                        "Unable to upload file - Invalid parameter value",
                        new FileNotFoundException("Could not find " + nativePath), sessionId);
            }

            // A zero-length file is rejected rather than uploaded empty.
            if (fileRef.length() == 0) {
                throw new BinaryDataException(6012,
                        "Unable to upload file - Invalid parameter value",
                        new IOException("No data in " + nativePath), sessionId);
            }

            BinaryLogger.logInfo("Completed validation of FilePath");

        } else if (rawBytesExists) {
            BinaryLogger.logInfo("Validating rawBytes");

            // Validate that rawBytes is present and is of type byte[]
            Object rawBytes = uploadConfig.get("rawBytes");
            if (!(rawBytes instanceof byte[])) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of FilePath is not a byte[] array"), sessionId);
            }

            if (rawBytes == null) {
                throw new BinaryDataException(6012,
                        "Unable to upload file - Invalid parameter value",
                        new IllegalArgumentException("Null value found for rawBytes"), sessionId);
            }

            BinaryLogger.logInfo("Completed validation of rawBytes");

        }

        BinaryLogger.logInfo("Validating headers");

        // Validate that if the headers are specified, they are of type Map
        if (uploadConfig.containsKey("headers")) {
            Object headers = uploadConfig.get("headers");
            if (!(headers instanceof Map)) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of headers is not a Map"), sessionId);
            }

            BinaryLogger.logInfo("Completed validation of headers");

        } else {

            BinaryLogger.logInfo("Did not find headers");
        }

        BinaryLogger.logInfo("Validating uploadParams");

        // Validate that if the uploadParams are specified, they are of type Map
        if (uploadConfig.containsKey("uploadParams")) {
            Object uploadParams = uploadConfig.get("uploadParams");
            if (!(uploadParams instanceof Map)) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of uploadParams is not a Map"), sessionId);
            }

            BinaryLogger.logInfo("Completed validation of uploadParams");

        } else {

            BinaryLogger.logInfo("Did not find uploadParams");
        }


        BinaryLogger.logInfo("Validating BinaryUploadCallbacks");

        // Validate that if binaryUploadCallback is specified, it is of valid type
        if (uploadConfig.containsKey("BinaryUploadCallbacks")) {
            Object binaryCallback = uploadConfig.get("BinaryUploadCallbacks");
            if (!(binaryCallback instanceof IBinaryUploadCallbacks)) {
                throw new BinaryDataException(6011,
                        "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of BinaryUploadCallbacks is not IBinaryUploadCallback"), sessionId);
            }

            BinaryLogger.logInfo("Completed validation of BinaryUploadCallbacks");

        } else {

            BinaryLogger.logInfo("Did not find BinaryUploadCallbacks");
        }

        BinaryLogger.logInfo("Completed validation of inputs for upload");

    }

    /**
     * To generate a unique session Id that is used to denote a single upload session.
     */
    private String generateSessionId() {
        // Uniqueness comes from the UUID. The timestamp prefix uses hh (12-hour) in the default
        // time zone, so IDs do not sort by time across noon. The result looks like
        // "yyyy_MM_dd_hh_mm_ss.SSS_" followed by a 36-character UUID.
        String uuid = UUID.randomUUID().toString();
        String formattedDateStr = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss.SSS").format(new Date());
        String sessionId = formattedDateStr + "_" + uuid;
        return sessionId;
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {

        IBinaryUploadCallbacks binaryUploadCallback = (IBinaryUploadCallbacks) taskEvent.getInputContext().get("BinaryUploadCallbacks");

        // Async upload failed
        if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
            if (taskEvent.getInputContext().containsKey("BinaryUploadCallbacks") && binaryUploadCallback != null){

                BinaryDataException exception = new BinaryDataException(6006, "Upload error", taskEvent.getEventSourceTask().getName());
                List<Throwable> innerExceptions = (List<Throwable>) taskEvent.getErrorContext().get("ErrorContext");
                for (Throwable innerException : innerExceptions){
                    exception.addInnerException(innerException);
                }
                try {
                    // Catching Throwable keeps a throwing callback from skipping
                    // handleTaskCompletion below.
                    binaryUploadCallback.onUploadFailure(taskEvent.getEventSourceTask().getName(), exception, null, (HashMap<String, Object>) taskEvent.getInputContext().get("Context"));
                } catch (Throwable t) {
                    // To handle any unexpected error cases
                    BinaryLogger.logError("Unexpected error when invoking onUploadFailure : " + Log.getStackTraceString(t));
                }
            }
            // An errored task of either stage is unsubscribed and removed from the map.
            handleTaskCompletion(taskEvent);

         // Understand and generate the proper backend upload task
        } else if (taskEvent.getCurrentTaskState() == TaskState.Ended) {

            // Upload template fetching task is complete. Fire of the appropriate upload task.
            if (taskEvent.getEventSourceTask() instanceof UploadTemplateGetterTask) {
                AbstractBackendUploadHandlerTask backendUploadTask;

                try {
                    backendUploadTask = generateBackendUploaderTask(taskEvent.getEventSourceTask().getName(), taskEvent.getOutputContext());

                } catch (BinaryDataException e) {
                    BinaryLogger.logError("[OnlineBinaryUploadManager taskEventReceived] caught exception  " + e);
                    if (binaryUploadCallback != null) {
                        binaryUploadCallback.onUploadFailure(taskEvent.getEventSourceTask().getName(), e, null, (HashMap<String, Object>) taskEvent.getInputContext().get("Context"));
                    }
                    // Returning here skips handleTaskCompletion, so the template task's map entry
                    // and subscription are left in place.
                    return;
                }

                // These puts come after generateBackendUploaderTask copied the output context, so
                // they replace any same-named keys from it. The caller's original uploadConfig
                // travels on under "Context".
                backendUploadTask.getInputContext().put("applicationContext", this.context);
                backendUploadTask.getInputContext().put("Context", taskEvent.getInputContext().get("Context"));

                if (taskEvent.getInputContext().get("options") != null) {
                    backendUploadTask.getInputContext().put("options", taskEvent.getInputContext().get("options"));
                }

                backendUploadTask.subscribeForTaskUpdates(this);
                // The backend task is registered under its own ID, not the template task's.
                uploadTemplateGetterTaskMap.put(backendUploadTask.getID(), backendUploadTask);
                backendUploadTask.start();
            }
            // Runs for every Ended event, so the template task is dropped only after its successor
            // is registered and started.
            handleTaskCompletion(taskEvent);
        }
    }

    /**
     * Any state other than Errored or Ended leaves the task subscribed and registered.
     */
    private void handleTaskCompletion(TaskEvent taskEvent) {
        Task task = taskEvent.getEventSourceTask();
        String sessionId = task.getID();
        task.unsubscribeForTaskUpdates(this);
        uploadTemplateGetterTaskMap.remove(sessionId);
    }

    /**
     * This method takes care of deciding which type of uploader ( BytesUploader or MultipartUploader ) to use
     *
     * @param sessionId The ID of the current session. Helps us in logging properly.
     * @param outputContext The output context of the activity.
     * @return The backend upload handler task matching the template's upload mode
     * @throws BinaryDataException In case of exception
     */
    private AbstractBackendUploadHandlerTask generateBackendUploaderTask(String sessionId, Map<String, Object> outputContext) throws BinaryDataException {

        AbstractBackendUploadHandlerTask returnTask;

        // First check the upload mode
        String uploadMode = null;
        JSONObject templateObject;
        try {
            // A missing redirectionTemplate becomes the string "null", which fails to parse. That
            // failure, and a template without uploadMode, both end as 5009.
            templateObject = new JSONObject(String.valueOf(outputContext.get("redirectionTemplate")));
            uploadMode = String.valueOf(templateObject.get("uploadMode"));
        } catch (JSONException e) {
            BinaryLogger.logError("[OnlineBinaryUploadManager generateBackendUploaderTask] caught exception while parsing the template to JSONObject" + e.getMessage());
            throw new BinaryDataException(5009,
                    "Unable to covert to JSON Object",
                    e, sessionId);
        }

        // The comparison is exact and case-sensitive, so "Multipart" or "BINARY" gets 5012.
        if (uploadMode.equals("multipart")) {
            returnTask = new MultipartUploadHandlerTask(sessionId);

        } else if (uploadMode.equals("binary")) { // binary
            returnTask = new BytesUploadHandlerTask(sessionId);

        } else {

            BinaryLogger.logError("[OnlineBinaryUploadManager generateBackendUploaderTask] Unexpected upload mode received");
            throw new BinaryDataException(5012,
                                            "Unexpected upload mode received",
                                            null, sessionId);
        }

        // The backend task receives the whole template-getter output context, including
        // redirectionTemplate.
        returnTask.getInputContext().putAll(outputContext);
        return returnTask;
    }

}
