/*
 * Sends a form-URL-encoded POST to the URL from the input context and, for a status from 200 to
 * 300, passes the response body on as redirectionTemplate together with the file source, upload
 * parameters, file name and callbacks. execute unpacks the input context into fields;
 * getUploadTemplate then issues the request, and its callback either calls markTaskAsEnded or
 * reports an error through triggerError. The file bytes or path are only carried through to the
 * output and are not part of this request.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UploadTemplateGetterTask extends Task {

    private String url;
    private HashMap<String, String> headers;
    private HashMap<String, String> uploadParams;
    /**
     * When the input provides a file, exactly one of fileContent and localFilePath is set, and
     * FilePath wins if both keys are present.
     */
    private byte[] fileContent;
    private String localFilePath;
    /**
     * Starts as the task name and is replaced by uploadParams' fileName when that entry exists.
     */
    private String uploadFileName;
    private IBinaryUploadCallbacks binaryUploadCallbacks;

    public UploadTemplateGetterTask(String taskName) {
        super(taskName);
        uploadFileName = taskName;
    }

    @Override
    public void execute(){

        // Any exception from unpacking or sending ends as error 6007; for example, a missing URL
        // throws NullPointerException at toString, and a wrongly typed entry throws
        // ClassCastException.
        try {
            unpackInputContext();
            getUploadTemplate();
        }
        catch(Exception e){
            triggerError(6007, "Unable to upload file - IOException while uploading", e, getName());
        }
    }

    private void unpackInputContext() throws IOException {

        BinaryLogger.logInfo("Extracting parameters from input context");

        //URL Extraction
        url = inputContext.get("URL").toString();

        //Extracts File Content
        if (inputContext.containsKey("FilePath")) {
            // With neither FilePath nor rawBytes present, both fields stay null, and
            // markTaskAsEnded then outputs a null FilePath.
            localFilePath = (String) inputContext.get("FilePath");
            fileContent = null;

        }else if (inputContext.containsKey("rawBytes")) {
            localFilePath = null;
            fileContent = (byte[]) inputContext.get("rawBytes");
        }

        //Header Extraction
        if (inputContext.containsKey("headers")) {
            headers = new HashMap<>((Map<? extends String, ? extends String>) inputContext.get("headers"));
        } else {
            headers = new HashMap<>();
        }

        //UploadParams Extraction
        if (inputContext.containsKey("uploadParams")) {
            // Copied so the fileName lookup and the later output use this task's own map.
            uploadParams = new HashMap<>((Map<? extends String, ? extends String>) inputContext.get("uploadParams"));
            if (uploadParams.containsKey("fileName"))
                uploadFileName = uploadParams.get("fileName");

        } else {
            uploadParams = new HashMap<>();
        }

        //Upload Callbacks extraction
        if (inputContext.containsKey("BinaryUploadCallbacks")) {
            binaryUploadCallbacks = (IBinaryUploadCallbacks) inputContext.get("BinaryUploadCallbacks");
        }

        BinaryLogger.logInfo("Extracted all input parameters");
    }

    /**
     * Uses the constructor with a cause only when an exception exists; fName becomes the error's
     * name argument, and callers pass getName().
     */
    private void triggerError(int opStatusCode, String message, Exception e, String fName){

        if (e == null)
            raiseError(new BinaryDataException(opStatusCode, message, fName));
        else
            raiseError(new BinaryDataException(opStatusCode, message, e, fName));
    }

    private void getUploadTemplate() throws NetworkException {

        BinaryLogger.logInfo("Contacting the server for performing upload");
        // Carries applicationContext under "context" and is passed as the last POST argument,
        // separately from the HTTP headers map.
        HashMap customHeaders = new HashMap<>(1);
        customHeaders.put("context", inputContext.get("applicationContext"));

        KNYNetworkUtility.POST(url, null, headers, KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, uploadParams, new INetworkCallback() {
            @Override
            public void onNetworkResponseReceived(HashMap networkResponse, NetworkException exception) {

                //First check if networkResponse has some data..or it is null
                if(networkResponse == null){
                    // A null response map becomes error 6003 with status 0 and the network
                    // exception as its cause.
                    triggerError(6003, String.format("%s with status code %d", "Network operation failed ", 0), exception, getName());
                }else {
                    //Get Status Code from the response
                    KNYHttpResponse response = (KNYHttpResponse) networkResponse.get("httpResponse");

                    int statusCode = response.getStatusCode();
                    String redirectionTemplate = "";
                    // The body is decoded with the platform default charset; an absent or empty
                    // body leaves redirectionTemplate as "".
                    if (response != null && response.getBody() != null && response.getBody().length > 0) {
                        redirectionTemplate = new String(response.getBody());
                    }
                    //Success Status Code
                    if (statusCode >= 200 && statusCode <= 300) {

                        // Success covers 200 through 300 inclusive, and any other status becomes
                        // error 6008 quoting the status and the body text.
                        BinaryLogger.logInfo("End of " + getClass().getName() + " : " + getName());
                        markTaskAsEnded(redirectionTemplate);
                    } else {
                        BinaryLogger.logError("Unexpected HTTP response code : " + statusCode);
                        triggerError(6008,
                                String.format("%s : %d and Server Response : %s", "Unable to upload - Unexpected HTTP response code during upload",
                                        statusCode, redirectionTemplate),
                                exception, getName());
                    }
                }
            }
        }, customHeaders);
    }

    /**
     * FilePath is written only when fileContent is null. The state becomes Ended only after all
     * outputs are stored.
     */
    private void markTaskAsEnded(String redirectionTemplate){
        outputContext.put("uploadParams", uploadParams);
        if (fileContent != null) {
            outputContext.put("rawBytes", fileContent);
        }
        else
            outputContext.put("FilePath", localFilePath);
        outputContext.put("fileName", uploadFileName);
        outputContext.put("redirectionTemplate", redirectionTemplate);
        outputContext.put("BinaryUploadCallbacks", binaryUploadCallbacks);

        setState(TaskState.Ended);
    }
}
