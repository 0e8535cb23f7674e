/*
 * Updates a file's metadata on the server: it sends the metadata map as a JSON PUT to the input
 * URL with "/objects/File" appended, then reports the result through an optional callback. execute
 * first unpacks the input context into fields and then starts an asynchronous request with this
 * task as the network callback. onNetworkResponseReceived reads those same fields later. It copies
 * the parsed response into outputContext and checks "opstatus". The task ends only on success;
 * every failure path goes through raiseError.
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
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class BinaryUpdaterTask extends Task implements INetworkCallback{

    private String url = null;
    private HashMap<String, Object> metadata = null;
    private HashMap<String, String> headers = null;
    private String fileId = null;

    private BinaryCallback binaryCallback;

    /**
     * Must run before the request is built. A missing "url" or "file_id" throws
     * NullPointerException, which execute wraps as error 6020. Missing "headers" or "metadata"
     * become empty maps.
     */
    private void unpackInputContext(){
        url = inputContext.get("url").toString() + "/objects/File";
        headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("headers"));

        // This header is set after the caller's headers are copied, so it replaces any
        // Content-Type the caller supplied.
        headers.put("Content-Type", "application/json");

        // When the caller passes a HashMap, metadata is that same object, so the request body and
        // "requestContext" reflect the caller's map.
        metadata = ConversionUtils.getHashMapFromMap((Map<String, Object>) inputContext.get(("metadata")));

        // If callback is defined, get it else proceed without it.
        if(inputContext.containsKey(("Callback"))){
            binaryCallback = (BinaryCallback) inputContext.get(("Callback"));
        }

        // This is read last, so an exception earlier in this method leaves fileId null in the 6020
        // exception.
        fileId = metadata.get("file_id").toString();
    }

    @Override
    public void execute() {
        try{

            unpackInputContext();

            // The PUT is asynchronous. The task does not end here; the result arrives in
            // onNetworkResponseReceived.
            KNYNetworkUtility.PUT(url, null, headers, KNYRequestContentType.KNYRequestContentTypeJSON,
                     getBody(), this, CommonUtils.getNetworkOptions(inputContext));


        }catch(Exception ex){

            // A BinaryDataException is reported unchanged. Any other exception is wrapped with
            // code 6020 so callers always receive a BinaryDataException.
            if(ex instanceof BinaryDataException){
                CallbackUtility.executeFailureCallback(binaryCallback,ex,"Unexpected exception");

                raiseError(ex);

            }else{
                BinaryDataException aTaskFrameworkException = new BinaryDataException(6020, "Update operation failed", ex, fileId);

                CallbackUtility.executeFailureCallback(binaryCallback,aTaskFrameworkException,"Unexpected exception");

                raiseError(aTaskFrameworkException);
            }
        }
    }

    private String getBody(){
        Gson gson = new Gson();
        String bodyAsString = gson.toJson(metadata);

        return bodyAsString;
    }

    @Override
    public void onNetworkResponseReceived(HashMap result, NetworkException e) {
        if(e!=null) {
            CallbackUtility.executeFailureCallback(binaryCallback, e, "Error in MetadataCreatorTask");

            raiseError(e);

        }else{
            KNYHttpResponse response = (KNYHttpResponse) result.get("httpResponse");
            // The bytes are decoded with the platform default charset.
            String httpResponseBody = new String(response.getBody());

            // convert the body (json string) to map
            Gson gson = new Gson();
            // Gson parses JSON numbers into Double, so an opstatus of 0 arrives as 0.0.
            // ResponseParser handles this by parsing through Double.
            HashMap<String, Object> responseBodyAsMap = gson.fromJson(httpResponseBody, HashMap.class);

            // Response entries with null values are skipped.
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(responseBodyAsMap, outputContext);

            // This is put after the copy, so it replaces any "requestContext" key that came back
            // in the response.
            outputContext.put("requestContext", metadata);

            if(ResponseParser.isValidOpStatus(responseBodyAsMap)){
                if(binaryCallback != null){
                    binaryCallback.execute(CallbackType.Success, outputContext);
                }else{
                    BinaryLogger.logWarning("Success callback not defined");
                }
                setState(TaskState.Ended);
            }else{
                CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }
}
