/*
 * Commits an uploaded file's metadata by sending it as JSON to a commit URL, then reports the
 * outcome to a client callback. execute unpacks inputContext into the URL, headers, payload map
 * and callback, and sends a PUT whose headers ask the server to treat it as a PATCH.
 * onNetworkResponseReceived merges the sent metadata, the parsed reply and a cleaned copy of the
 * client metadata into outputContext. When the reply's opstatus is valid it calls the success
 * callback and ends; otherwise it calls the failure callback and raises error 6003. Setup failures
 * and network errors also call the failure callback before raiseError.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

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
import java.util.HashSet;
import java.util.Map;

public final class UploadCommitterTask extends Task implements INetworkCallback {
    private String url = null;
    private HashMap<String,String> headers = null;
    private HashMap<String,String> metadata = null;
    /**
     * Copy of the client metadata with null values dropped; it is returned to the caller as
     * requestContext once commit_properties has been taken out.
     */
    private HashMap<String,Object> requestContext = null;
    private BinaryCallback binaryCallback = null;
    private String fileId=null;


    private void unpackInputContext(){
        this.url = inputContext.get("commitUrl").toString();
        // uploadParams must be present; without it the lookups below throw, and execute wraps the
        // failure as error 6006.
        Map<String,Object> uploadParams = (Map<String,Object>)inputContext.get("uploadParams");
        Map<String, Object> metadataFromClientApp  = (Map<String, Object>)uploadParams.get("metadata");
        this.headers = ConversionUtils.getStringHashMapFromMap((Map<String,Object>)uploadParams.get("headers"));
        // The request goes out as a PUT; this header has the server apply it as a PATCH, and the
        // body is declared as JSON.
        this.headers.put("X-HTTP-Method-Override", "PATCH");
        headers.put("Content-Type", "application/json");

        this.metadata = ConversionUtils.getStringHashMapFromMap(metadataFromClientApp);
        this.requestContext = new HashMap<>();
        ConversionUtils.copyDataToOtherMapWithNullValueCleanup(metadataFromClientApp,this.requestContext);

        // The payload drops file_name and carries file_id from inputContext, so the commit names
        // the file by id. A missing file_id throws and ends as error 6006.
        this.metadata.remove("file_name");
        this.metadata.put("file_id",inputContext.get("file_id").toString());
        //To add blank commit_property if it is not included in metadata params
        if(!this.metadata.containsKey("commit_properties")){
            this.metadata.put( "commit_properties", "{}");
        }
        //To pass the proper commit_property, headers will come as commit_property
        if(inputContext.containsKey("headers")) {
            // This is the map held in inputContext itself, not a copy, so the removals and
            // additions below also change inputContext's headers.
            HashMap<String, Object> mutableHeaders =
                    (HashMap<String, Object>) inputContext.get("headers");

            //To avoid Systems level headers from being added to the request
            HashSet<String> headerOverrideFilter = new HashSet<>();
            headerOverrideFilter.add("x-kony-integrity");
            headerOverrideFilter.add("x-kony-passthrough");
            headerOverrideFilter.add("x-kony-requestid");
            headerOverrideFilter.add("access-control-allow-methods");
            headerOverrideFilter.add("access-control-allow-origin");
            headerOverrideFilter.add("access-control-expose-headers");
            headerOverrideFilter.add("connection");

            // Looping over a copy of the key set lets entries be removed from mutableHeaders
            // without a ConcurrentModificationException.
            HashSet<String> keySetCopy = new HashSet<>(mutableHeaders.keySet());
            for (String key : keySetCopy) {
                if (headerOverrideFilter.contains(key.toLowerCase())) {
                    mutableHeaders.remove(key);
                }
            }
            if(metadataFromClientApp.containsKey("commit_properties")) {
                HashMap<String,String> passedCommitProperties = (HashMap<String, String>)metadataFromClientApp.get("commit_properties");
                if(passedCommitProperties!=null && passedCommitProperties.size()!=0) {
                    // Client commit properties are added after the filtering, so they override any
                    // header with the same key and are never filtered out.
                    mutableHeaders.putAll(passedCommitProperties);
                }
            }
            // The stored value is the map's toString text, such as {a=b}, and it replaces the "{}"
            // default or any client value set earlier.
            this.metadata.put("commit_properties", mutableHeaders.toString());

        }


        if(inputContext.containsKey("Callback")) {
            this.binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }
    }

    @Override
    public void execute(){
        try{

            unpackInputContext();

            Gson gson=new Gson();
            String commitPayload=gson.toJson(metadata);

            // No query parameters are sent; the reply comes back through
            // onNetworkResponseReceived.
            KNYNetworkUtility.PUT(url,null,this.headers, KNYRequestContentType.KNYRequestContentTypeJSON,commitPayload,this,CommonUtils.getNetworkOptions(inputContext));
        }
        catch (Exception e){
            // A BinaryDataException is passed on unchanged. Anything else, such as a missing
            // commitUrl, is wrapped as error 6006, so the callback and raiseError always receive a
            // BinaryDataException.
            if(e instanceof BinaryDataException ) {
                CallbackUtility.executeFailureCallback(this.binaryCallback,e,"Unexpected exception");
                raiseError(e);
            }
            else {
                BinaryDataException bde=new BinaryDataException(6006,"Upload error",e,fileId);
                CallbackUtility.executeFailureCallback(this.binaryCallback,bde,"Unexpected exception");
                raiseError(bde);
            }
        }

    }
    @Override
    public void onNetworkResponseReceived(HashMap callbackPackImpl, NetworkException exception) {
        if(exception!=null){
            CallbackUtility.executeFailureCallback(binaryCallback,exception,"Error in MetadataCreatorTask");

           raiseError(exception);

        }
        else{
            // The sent metadata goes in first, so reply fields with the same key overwrite it.
            outputContext.putAll(metadata);
            KNYHttpResponse response=(KNYHttpResponse)callbackPackImpl.get("httpResponse");
            String rawJson=new String(response.getBody());
            Gson gson = new Gson();
            HashMap<String,Object> result = gson.fromJson(rawJson,HashMap.class);
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(result,outputContext);
            // Only commit_properties is removed from the returned requestContext; the rest of the
            // client metadata comes back as given, minus null values.
            if(requestContext.containsKey("commit_properties")){
                requestContext.remove("commit_properties");
            }
            outputContext.put("requestContext",requestContext);
            boolean isValidResponse = ResponseParser.isValidOpStatus(result);
            if(isValidResponse){
                if(binaryCallback!=null) {
                    binaryCallback.execute(CallbackType.Success,outputContext);
                }
                else{
                    BinaryLogger.logWarning("Success callback not defined");
                }
                setState(TaskState.Ended);
            }
            else {
                CallbackUtility.executeFailureCallback(binaryCallback,outputContext,"Failure callback not defined");
                raiseError(new BinaryDataException(6003,"Network operation failed Unexpected opstatus",null));
            }

        }

    }




}
