/*
 * Lists file records with a GET on objects/File, optionally narrowed by a $filter query parameter,
 * and copies the parsed reply into outputContext. The invokeCallbacks flag, chosen at
 * construction, decides how results are reported. When it is true, the task calls the client
 * callback from inputContext on success or failure. When it is false, it calls no callback and
 * instead adds options and the request URL, as commitUrl, to its output. In both modes errors end
 * in raiseError, either with a BinaryDataException or with the network exception.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class BinaryListTask extends Task implements INetworkCallback {
    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private String filter = null;
    private BinaryCallback binaryCallback = null;
    /**
     * Set only in the constructor; when it is false, no path in this class calls the client
     * callback.
     */
    private boolean invokeCallbacks = false;

    public BinaryListTask(boolean invokeCallbacks) {
        this.invokeCallbacks = invokeCallbacks;
    }

    private void unpackInputContext() {
        this.url = inputContext.get("url").toString() + "/objects/File";
        if (inputContext.containsKey("filter")) {
            // The filter is trimmed, so "  x  " is sent as "x"; an all-space filter becomes empty
            // and then produces no query parameters.
            String filter = inputContext.get("filter").toString();
            this.filter = filter;
            if (filter != null) {
                this.filter = filter.trim();
            }
        }
        if (inputContext.containsKey("headers")) {
            this.headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("headers"));
        } else {
            this.headers = new HashMap<>();
        }
        // Content-Type is set to JSON on every request and overrides any value supplied in
        // headers.
        this.headers.put("Content-Type", "application/json");
        if (inputContext.containsKey("Callback")) {
            this.binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }
    }

    /**
     * queryParams stays null when there is no non-empty filter, so the GET goes out without query
     * parameters.
     */
    private void generateQueryParams() {
        if (this.filter != null) {
            if (this.filter.length() > 0) {
                this.queryParams = new HashMap<>();
                this.queryParams.put("$filter", this.filter);
            }
        }
    }

    @Override
    public void execute() {
        try {
            unpackInputContext();
            generateQueryParams();
            KNYNetworkUtility.GET(url, queryParams, this.headers, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            // A BinaryDataException passes through; any other exception becomes error 5001. The
            // callback runs only in callback mode.
            if (e instanceof BinaryDataException) {
                if (invokeCallbacks == true) {
                    CallbackUtility.executeFailureCallback(this.binaryCallback, e, "Unexpected exception");
                }
                raiseError(e);
            } else {
                BinaryDataException bde = new BinaryDataException(5001, "Binary record is in invalid state to perform the operation ", e, null);
                if (invokeCallbacks == true) {
                    CallbackUtility.executeFailureCallback(this.binaryCallback, bde, "Unexpected exception");
                }
                raiseError(bde);
            }
        }

    }

    @Override
    public void onNetworkResponseReceived(HashMap callbackPackImpl, NetworkException exception) {
        if (exception != null) {
            if (invokeCallbacks == true) {
                CallbackUtility.executeFailureCallback(binaryCallback, exception, "Error in BinaryListTask");
            }
            raiseError(exception);
        } else {
            KNYHttpResponse response = (KNYHttpResponse) callbackPackImpl.get("httpResponse");
            String rawJson = new String(response.getBody());
            Gson gson = new Gson();
            HashMap<String, Object> result = gson.fromJson(rawJson, HashMap.class);
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(result, outputContext);
            // queryParamsForDownload is copied from input to output unchanged in both modes, even
            // when the opstatus turns out invalid.
            if (inputContext.containsKey("queryParamsForDownload")) {
                outputContext.put("queryParamsForDownload", inputContext.get("queryParamsForDownload"));
            }
            boolean isValidResponse = ResponseParser.isValidOpStatus(result);
            if (isValidResponse) {
                if (invokeCallbacks == true) {
                    if (this.filter != null) {
                        // In callback mode the trimmed filter string is returned as
                        // requestContext.
                        outputContext.put("requestContext", (Object) this.filter);
                    }
                    if (binaryCallback != null) {
                        binaryCallback.execute(CallbackType.Success, outputContext);
                    } else {
                        BinaryLogger.logWarning("Success callback not defined");
                    }
                } else {

                    if (inputContext.containsKey("options")) {
                        outputContext.put("options", inputContext.get("options"));
                    }
                    // commitUrl is the same objects/File URL that this task queried.
                    outputContext.put("commitUrl", this.url);
                }
                setState(TaskState.Ended);


            } else {
                // An invalid opstatus raises 6003 in both modes; only the callback call depends on
                // invokeCallbacks.
                BinaryDataException bde = new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null);
                if (invokeCallbacks == true) {
                    CallbackUtility.executeFailureCallback(this.binaryCallback, bde, "Failure callback not defined");
                }
                raiseError(bde);
            }

        }
    }
}
