/*
 * Uploads a byte payload, taken from the input context or read from a file, with an HTTP PUT to an
 * endpoint described by a JSON redirection template. execute drives a fixed order. First
 * unpackInputContext fills the fields. Then parseTemplate validates the template and derives the
 * URL and headers. For "HMACDigest" auth, signed headers are added next. Last, uploadToBackend
 * sends the bytes. Started, completed and failure callbacks report progress, and callback
 * exceptions are only logged so they cannot change the task's outcome.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
import com.wellato.binarydatamanager.util.TemplateUtil;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BytesUploadHandlerTask extends AbstractBackendUploadHandlerTask {
    /**
     * Merged in this order: context headers, then injected authorization (only when the template
     * has no endpointUrl), then template headers, then HMAC headers. A later write replaces an
     * earlier value under the same key.
     */
    private HashMap<String, String> headers;
    private IBinaryUploadCallbacks binaryUploadCallbacks;
    private HashMap<String, Object> uploadParameters;
    private byte[] rawBytes;
    private String authParam;
    private String redirectionTemplate;
    private String url;
    private String uploadFileName;
    private S3HMACGenerator s3HMACGenerator;
    private JSONObject template;


    /**
     * Both maps start empty so they are never null before unpackInputContext replaces them with
     * copies from the context.
     */
    public BytesUploadHandlerTask(String taskName) {
        super(taskName);
        headers = new HashMap<>();
        uploadParameters = new HashMap<>();
    }

    /**
     * Requires "uploadParams" as a Map and "redirectionTemplate" as a JSON string with an "Auth"
     * entry; a missing "Auth" makes template.get throw JSONException. Bytes come from "rawBytes"
     * when that key exists, otherwise from the file at "FilePath".
     */
    private void unpackInputContext() throws IOException, JSONException {
        uploadParameters = new HashMap<>((Map) inputContext.get("uploadParams"));
        if(inputContext.containsKey("rawBytes")) {
            rawBytes = (byte[]) inputContext.get("rawBytes");
        }
        else {
            String filePath = (String) inputContext.get("FilePath");
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            // The array is sized to the file length, so the whole file is held in memory.
            rawBytes = new byte[(int) file.length()];
            fis.read(rawBytes);
            fis.close();
        }
        if(inputContext.containsKey("headers")) {
            // Copying means later header additions do not write into the caller's map.
            headers = new HashMap<>((Map) inputContext.get("headers"));
        }
        else {
            headers = new HashMap<>();
        }

        redirectionTemplate = (String) inputContext.get("redirectionTemplate");
        template = new JSONObject(redirectionTemplate);
        authParam=String.valueOf(template.get("Auth"));
        // For HMACDigest the name comes from uploadParams "objectName"; String.valueOf turns a
        // missing value into the text "null". Other auth modes use the context's "fileName".
        if(authParam.equals("HMACDigest")) {
            uploadFileName = String.valueOf(uploadParameters.get("objectName"));
        }
        else{
            uploadFileName = (String) inputContext.get("fileName");
        }
        // A missing entry leaves this null, and every callback site checks for that and only logs
        // a warning.
        binaryUploadCallbacks = (IBinaryUploadCallbacks) inputContext.get("BinaryUploadCallbacks");
    }

    /**
     * Accepts the template only when its "opstatus" is 0 and, after substitution with
     * responseParams, its "httpStatusCode" is 309. The processed template string then replaces the
     * redirectionTemplate field. It also sets url and merges template headers. Validation failures
     * throw 6008 and JSON errors throw 6009.
     */
    @Override
    public void parseTemplate(String redirectionTemplate, HashMap<String, Object> responseParams) throws BinaryDataException {
        uploadParameters.putAll(responseParams);
        // A missing or non-integer opstatus yields Integer.MIN_VALUE, so such a template fails
        // here just like a nonzero status.
        int opstatus = getOpstatusFromResponseBody(redirectionTemplate);
        if(opstatus!=0) throw new BinaryDataException(opstatus, "Upload error", getName());
        try {
            HashMap<String, Object> templateData = TemplateUtil.populateJSONTemplate(redirectionTemplate, responseParams);
            // Overwriting the field matters: execute later hands this processed text, not the raw
            // template, to the HMAC generator.
            this.redirectionTemplate = templateData.get("processedTemplate").toString();
            JSONObject processedTemplateObject = new JSONObject(this.redirectionTemplate);
            int httpStatusCode = processedTemplateObject.optInt("httpStatusCode", Integer.MIN_VALUE);
            // An absent code defaults to Integer.MIN_VALUE, giving a message ending in
            // -2147483648.
            if(httpStatusCode != 309) throw new BinaryDataException(6008, "Unable to upload - Unexpected HTTP response code during upload : " + httpStatusCode, getName());
            BinaryLogger.logInfo("Updating the url");
            if(processedTemplateObject.has("endpointUrl"))
                url = processedTemplateObject.getString("endpointUrl");
            else {
                // Without an explicit endpointUrl, the URL is built from the template plus the
                // context "options", and authorization headers are injected from the same options.
                HashMap context = (HashMap) getInputContext().get("options");
                url = CommonUtils.getEndPointURL(processedTemplateObject, context);
                headers = CommonUtils.injectKonyAuthorization(headers, context);
            }
            BinaryLogger.logInfo("Updating the headers");
            JSONObject headersFromTemplate = processedTemplateObject.optJSONObject("headers");
            if(headersFromTemplate!=null)
            {
                Iterator<String> headerKeys = headersFromTemplate.keys();
                while(headerKeys.hasNext())
                {
                    String key = headerKeys.next();
                    // Template headers overwrite any context header with the same name.
                    headers.put(key, headersFromTemplate.getString(key));
                }
            }

        } catch (JSONException e) {
            throw new BinaryDataException(6009, "Unable to upload file - JSONException encountered while parsing template", e, getName());
        }
    }


    /**
     * Swallows every parse failure and returns Integer.MIN_VALUE as a sentinel that callers treat
     * as non-success.
     */
    private int getOpstatusFromResponseBody( String redirectionTemplate )
    {
        BinaryLogger.logInfo("Attempting to extract opstatus");
        try
        {
            JSONObject responseTemplate = new JSONObject(redirectionTemplate);
            return responseTemplate.getInt("opstatus");
        }
        catch (Exception exp)
        {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Upload contents to the backend
     * @param taskName The name of the file being uploaded
     * @param fileContentAsBytes The data to be uploaded
     * @throws BinaryDataException Exception is raised if any error has occurred
     */
    @Override
    public void uploadToBackend(String taskName, byte[] fileContentAsBytes) throws BinaryDataException {
        // Only exceptions thrown while issuing the request are wrapped here as 6006. Outcomes
        // delivered to the callback go through invokeFailureCallbackAndRaiseError or setState
        // instead.
        try{
            BinaryLogger.logInfo("Performing upload to actual backend");
            KNYNetworkUtility.PUT(url, null, headers, KNYRequestContentType.KNYRequestContentTypeNone,  fileContentAsBytes, new INetworkCallback() {
                @Override
                public void onNetworkResponseReceived(HashMap responseParams, NetworkException error) {
                    // No response map means a network-level failure, so the NetworkException
                    // becomes the cause of a 6006 error.
                    if(responseParams == null)
                    {
                        BinaryLogger.logError("Unexpected error : " + Log.getStackTraceString(error));
                        BinaryDataException bdmError = new BinaryDataException(6006, "Upload error", error, getName());
                        invokeFailureCallbackAndRaiseError(bdmError, null);
                        return;
                    }
                    KNYHttpResponse httpResponse = (KNYHttpResponse) responseParams.get("httpResponse");
                    int httpStatusCode = httpResponse.getStatusCode();

                    String responseBody = "";
                    if(httpResponse != null && httpResponse.getBody() != null && httpResponse.getBody().length >0) {
                        responseBody = new String(httpResponse.getBody());
                    }

                    // Only 200 and 201 count as success. Any other code, including other 2xx
                    // codes, goes to the failure path with the response attached.
                    if(httpStatusCode == HttpURLConnection.HTTP_OK || httpStatusCode == HttpURLConnection.HTTP_CREATED) {
                        try {
                            if(binaryUploadCallbacks!=null) {
                                BinaryLogger.logInfo("Invoking onBytesUploadCompleted");
                                BinaryLogger.logInfo("File details for " + getName() + " : " + responseBody);
                                try {
                                    // The raw response body is passed through unparsed, and an
                                    // exception thrown by the callback is logged without failing
                                    // the task.
                                    binaryUploadCallbacks.onBytesUploadCompleted(getName(), responseBody, (HashMap) inputContext.get("Context"));
                                }
                                catch (Throwable exp)
                                {
                                    BinaryLogger.logError("Unexpected error when invoking onBytesUploadCompleted : " + Log.getStackTraceString(exp));
                                }
                            }
                            else
                                BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");

                            // The task is marked Ended only after the completion callback has been
                            // attempted.
                            setState(TaskState.Ended);
                        } catch (Exception exp)
                        {
                            invokeFailureCallbackAndRaiseError(exp, httpResponse);
                        }
                    }
                    else
                    {
                        invokeFailureCallbackAndRaiseError(new Exception("Unable to upload - Unexpected HTTP response code during upload : " + httpStatusCode), httpResponse);
                        return;
                    }
                }
            }, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception exp) {
            throw new BinaryDataException(6006, "Upload error", exp, getName() );
        }
    }

    /**
     * Wraps any exception as a 6006 BinaryDataException, including one that is already a
     * BinaryDataException such as the 6008 from parseTemplate, which becomes the cause. It
     * notifies onUploadFailure, logging any throwable from it, and then always calls raiseError.
     */
    private void invokeFailureCallbackAndRaiseError(Exception exp, KNYHttpResponse response) {
        BinaryDataException bdmError = new BinaryDataException(6006, "Upload error", exp, getName());

        if(binaryUploadCallbacks!=null) {
            BinaryLogger.logInfo("Invoking onUploadFailure");
            try{
                binaryUploadCallbacks.onUploadFailure(getName(), bdmError, response, (HashMap) inputContext.get("Context"));
            }
            catch (Throwable exp1)
            {
                BinaryLogger.logError("Unexpected error when invoking onUploadFailure : " + Log.getStackTraceString(exp1));
            }
        }
        else
            BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");

        raiseError(bdmError);

    }

    /**
     * Any exception from unpacking, parsing, signing or starting the request reaches the single
     * catch below, which reports failure with no HTTP response.
     */
    @Override
    public void execute() {
        try{
            // Unpacking inputContext to class level variables. Throws an exception if any error is encountered
            unpackInputContext();

            if(binaryUploadCallbacks != null) {
                BinaryLogger.logInfo("Invoking onBytesUploadStarted callback");
                try{
                    binaryUploadCallbacks.onBytesUploadStarted(getName(), (HashMap) inputContext.get("Context"));
                }
                catch (Throwable exp)
                {
                    BinaryLogger.logError("Unexpected error when invoking onBytesUploadStarted : " + Log.getStackTraceString(exp));
                }
            }
            else
                BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");

            //Step 1. Parse template and update url/headers and other params
            parseTemplate(redirectionTemplate, uploadParameters);
            // Signing runs after parseTemplate, so it sees the merged upload parameters and
            // processed template, and its headers override same-named ones from earlier steps.
            if(authParam.equals("HMACDigest")){
                s3HMACGenerator = new S3HMACGenerator(uploadParameters, redirectionTemplate,rawBytes, S3HMACGenerator.OperationType.UPLOAD);
                headers.putAll(s3HMACGenerator.getRequestHeaders());
            }
            uploadToBackend(uploadFileName, rawBytes);

        } catch ( Exception exp ){
            // A null response here tells failure callbacks that no HTTP exchange completed.
            invokeFailureCallbackAndRaiseError(exp, null);
        }
    }

}
