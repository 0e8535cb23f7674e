/*
 * Deletes file records matched by a filter with a DELETE on the service's objects/File endpoint.
 * When the server answers 202, it follows up with a polling subtask before reporting success.
 * execute installs a cookie manager, unpacks inputContext and sends the request.
 * onNetworkResponseReceived either finishes directly or configures and starts the PollingTask
 * created in the constructor. taskEventReceived then handles that subtask's Ended or Errored
 * event, passing its output or errors on to the client callback.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import android.content.Context;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.PollingTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.QueryParamUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BinaryDeletionTask extends Task implements INetworkCallback, ITaskListener {
    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private String url = null;
    private Context context = null;
    private String filter = null;
    private BinaryCallback binaryCallback = null;
    private Map<String, Object> requestContext = null;
    /**
     * Created once in the constructor and registered as a subtask; it is started only after a 202
     * reply.
     */
    private PollingTask pollingTask;


    /**
     * Subtask registration errors from the framework propagate out of the constructor, so a failed
     * setup yields no task.
     */
    public BinaryDeletionTask() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        setupSubtasks();
    }

    private void setupSubtasks() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        pollingTask = new PollingTask();
        this.addSubTask(pollingTask);
    }

    private void unpackInputContext() {
        // A base url of "base" becomes "base/objects/File"; the same string is later used to
        // resolve the polling URL.
        this.url = inputContext.get("url").toString() + "/objects/File";
        this.context = (Context) inputContext.get("applicationContext");
        if (inputContext.containsKey("headers"))
            this.headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("headers"));
        else
            this.headers = new HashMap<>();
        // This header is added to every delete request, whether or not headers were supplied.
        this.headers.put("X-Fabric-Ignore-Mapper-Response-Filtering", String.valueOf(true));
        if (inputContext.containsKey("requestContext")) {
            this.requestContext = (Map<String, Object>) inputContext.get("requestContext");
            // The filter is built from the whole requestContext; a null or blank result leaves
            // queryParams null, so the DELETE carries no $filter.
            String filter = QueryParamUtils.generateFilterString(this.requestContext);
            this.filter = filter;
            if (filter != null) {
                this.filter = filter.trim();
                if (this.filter.length() > 0) {
                    this.queryParams = new HashMap<>();
                    this.queryParams.put("$filter", this.filter);
                }
            }
        }

        if (inputContext.containsKey("Callback")) {
            this.binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }

    }

    @Override
    public void execute() {
        try {

            //Install a default cookie manager that accepts all cookies
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            unpackInputContext();
            KNYNetworkUtility.DELETE(url, queryParams, headers, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            // A BinaryDataException passes through; any other exception becomes error 6024 with
            // the filter attached.
            if (e instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(this.binaryCallback, e, "Unexpected exception");
                raiseError(e);
            } else {
                BinaryDataException bde = new BinaryDataException(6024, "Unable to perform Delete", e, filter);
                CallbackUtility.executeFailureCallback(this.binaryCallback, bde, "Unexpected exception");
                raiseError(bde);
            }
        }

    }

    @Override
    public void onNetworkResponseReceived(HashMap callbackPackImpl, NetworkException exception) {
        if (exception != null) {
            CallbackUtility.executeFailureCallback(binaryCallback, exception, "Error in BinaryDeletionTask");
            raiseError(exception);
        } else {
            KNYHttpResponse response = (KNYHttpResponse) callbackPackImpl.get("httpResponse");
            String rawJson = new String(response.getBody());
            Gson gson = new Gson();
            HashMap<String, Object> result = gson.fromJson(rawJson, HashMap.class);
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(result, outputContext);
            // requestContext goes back to the caller only when the input supplied one.
            if (requestContext != null) {
                outputContext.put("requestContext", this.requestContext);
            }
            boolean isValidResponse = ResponseParser.isValidOpStatus(result);
            if (isValidResponse) {

                // Gson reads JSON numbers into an untyped map as Double, so 202 arrives as 202.0;
                // it is parsed as a double and truncated to 202. A missing httpStatusCode makes
                // this line throw.
                int httpCode = (int) Double.parseDouble(result.get("httpStatusCode").toString());
                // A 202 means the delete was accepted but not finished, and the reply's poll_api
                // names the status endpoint.
                if (httpCode == 202) {
                    // poll_api supplies both the polling URL, resolved against url by
                    // ResponseParser, and its query parameters.
                    String pollingUrl = ResponseParser.extractPollingUrl(url, result.get("poll_api").toString());
                    Map<String, Object> pollingInputs = new HashMap<>();
                    pollingInputs.put("pollingUrl", pollingUrl);
                    pollingInputs.put("queryParams", QueryParamUtils.extractQueryParams(result.get("poll_api").toString()));
                    pollingInputs.put("headers", headers);
                    HashMap<String, Object> pollingSuccessIndicator = new HashMap<>();
                    // The single success indicator asks for the status reply's poll_status to
                    // equal false.
                    pollingSuccessIndicator.put("poll_status", false);
                    pollingInputs.put("pollingSuccessIndicators", pollingSuccessIndicator);
                    pollingInputs.put("applicationContext", inputContext.get("applicationContext"));
                    pollingTask.setInputContext(pollingInputs);
                    // Subscribing before start lets the subtask's Ended or Errored event reach
                    // taskEventReceived.
                    pollingTask.subscribeForTaskUpdates(this);
                    pollingTask.start();

                } else {
                    if (binaryCallback != null) {
                        binaryCallback.execute(CallbackType.Success, outputContext);
                    } else {
                        BinaryLogger.logWarning("Success callback not defined");
                    }
                    setState(TaskState.Ended);
                }

            } else {
                CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", filter));
            }

        }
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        if (taskEvent.getEventSourceTask() instanceof PollingTask) {
            if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
                // The subtask's output is merged in, then the polling-only keys pollingStatus,
                // poll_api and poll_status are removed so the success callback sees only the
                // delete result.
                outputContext.putAll(taskEvent.getOutputContext());
                if (outputContext.containsKey("pollingStatus")) {
                    outputContext.remove("pollingStatus");
                }
                if (outputContext.containsKey("poll_api")) {
                    outputContext.remove("poll_api");
                }
                if (outputContext.containsKey("poll_status")) {
                    outputContext.remove("poll_status");
                }
                if (binaryCallback != null) {
                    binaryCallback.execute(CallbackType.Success, outputContext);
                } else {
                    BinaryLogger.logWarning("Success callback not defined");
                }
                setState(TaskState.Ended);
            } else if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
                outputContext.putAll(taskEvent.getOutputContext());
                // Child errors are linked to this task before the failure callback, which receives
                // this task's errorContext rather than outputContext.
                linkChildErrorsToParentTaskErrors(taskEvent.getEventSourceTask(), this);
                CallbackUtility.executeFailureCallback(binaryCallback, errorContext, "Failure callback not defined");
                BinaryDataException bde = new BinaryDataException(6003, "Network operation failed ", filter);
                // Each throwable the subtask recorded under "ErrorContext" is attached to the 6003
                // exception as an inner exception; a missing list would make the loop throw.
                List<Throwable> causes = (List<Throwable>) taskEvent.getErrorContext().get("ErrorContext");
                for (Throwable cause : causes) {
                    bde.addInnerException(cause);
                }
                raiseError(bde);

            }

        }}
}
