/*
 * Creates a file metadata record on the server and turns the reply into the context the upload
 * steps need. unpackInputContext reads headers, metadata, the file map, options and an optional
 * callback from the input context. execute reports UploadStarted, then POSTs the metadata as JSON
 * with this task as the network callback. On a valid opstatus, onNetworkResponseReceived parses
 * the reply's upload_template JSON into the upload domain, method, mode and chunk flag. It puts
 * these, along with file_id, the computed upload URL and the inputs it carried, into outputContext
 * and ends the task. Every failure path calls the failure callback before raiseError.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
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

public final class FileMetadataCreatorTask extends Task implements INetworkCallback {

    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> metadata = null;
    private HashMap<String,Object> options = null;
    private BinaryCallback binaryCallback = null;
    private String bodyString = null;
    private HashMap<String, Object> fileMap = null;

    /**
     * Method to unpack the contents of context map passed to the task
     */
    @SuppressWarnings("unchecked")
    private void unpackInputContext() {
    	
    	
    	//Get url parameter
    	 url = this.inputContext.get("url").toString() + "/objects/" + "File";
    	 Map uploadParams = (Map) inputContext.get("uploadParams");
    	 // headers and metadata come from uploadParams, so uploadParams must be present in the
    	 // input context.
    	 headers = ConversionUtils.getStringHashMapFromMap((Map) uploadParams.get("headers"));
    	 
    	 //Ensure that Content-Type always has value of application/json to persist metadata
    	 headers.put("Content-Type", "application/json");
    	 // This header is always sent with the value "true", next to the JSON content type.
    	 headers.put("X-Fabric-Ignore-Mapper-Response-Filtering", String.valueOf(true));
    	 
    	 metadata = ConversionUtils.getStringHashMapFromMap((Map) uploadParams.get("metadata"));
    	 Gson gson = new Gson();
    	 // The request body is the metadata map serialized by Gson as a JSON object of string
    	 // values.
    	 bodyString = gson.toJson(metadata);
    	 if(this.inputContext.containsKey("Callback")) {
    		// Without a Callback entry, binaryCallback stays null and is handed to CallbackUtility
    		// as it is.
    		this.binaryCallback = (BinaryCallback) this.inputContext.get("Callback"); 
    	 }
         
    	 fileMap = ConversionUtils.getHashMapFromMap((Map)(uploadParams.get("file")));
    	 options = ConversionUtils.getHashMapFromMap((Map)inputContext.get("options"));
         
    }
    /**
     * Method to execute the task: creates the file metadata record
     * here executing POST call from Knynetworkutility
     */
  @Override
  public void execute(){
    	try
    	{
    		this.unpackInputContext();
    		// Progress is reported before the request is sent, so UploadStarted comes before any
    		// success or failure.
    		CallbackUtility.executeProgressCallback(binaryCallback, OperationState.UploadStarted, null);
    		
    		// The reply arrives later in onNetworkResponseReceived; execute does not end the task
    		// itself.
    		KNYNetworkUtility.POST(this.url,null,this.headers,KNYRequestContentType.KNYRequestContentTypeJSON, bodyString, this, CommonUtils.getNetworkOptions(this.inputContext));
    		
    	}catch (Exception e) {
    		// A BinaryDataException is passed on unchanged; any other exception is wrapped as 6006
    		// so the callback and raiseError get the same object.
    		if(e instanceof BinaryDataException)
    		{
    			CallbackUtility.executeFailureCallback(binaryCallback, e, "Unexpected exception");
    			
    			this.raiseError(e);
    		}else {
    			BinaryDataException binaryDataException = new BinaryDataException(6006, "Upload error", e, null);
    			CallbackUtility.executeFailureCallback(binaryCallback, binaryDataException, "Unexpected exception");
    			this.raiseError(binaryDataException);
    		}
    	}
    }
    /**
     * callback method for Knynetworkutility
     * @param taskResult
     * @param networkException
     */
    @Override
    public void onNetworkResponseReceived(HashMap taskResult, NetworkException networkException) {
        if (networkException != null) 
        {
         	CallbackUtility.executeFailureCallback(binaryCallback, networkException, "Error in MetadataCreatorTask");
            this.raiseError(networkException);
        }
        else 
        {
        	KNYHttpResponse knyHttpResponse = (KNYHttpResponse)taskResult.get("httpResponse");
        	// The body bytes are decoded with the platform default charset and parsed by Gson into
        	// a map.
        	String responseString = new String(knyHttpResponse.getBody());
        	Gson gson = new Gson();
        	HashMap<String,Object> response = gson.fromJson(responseString, HashMap.class);
             
            
             // Only a reply with a valid opstatus continues to the upload setup; any other reply
             // takes the failure branch below.
             if(ResponseParser.isValidOpStatus(response))
             {
            	 try
            	 {
            		 String jsonString = response.get("upload_template").toString();
            		 outputContext.put("file_id", response.get("file_id"));
            		 
            		 HashMap<String, Object>uploadTemplate = gson.fromJson(jsonString, HashMap.class);
            		 String domain = uploadTemplate.get("domain").toString();
            		 String relativePath = uploadTemplate.get("relativepath").toString();
            		 outputContext.put("domain", domain);
            		 outputContext.put("method", uploadTemplate.get("method").toString());
            		 outputContext.put("uploadMode", uploadTemplate.get("uploadMode").toString());
            		 
            		 // The upload URL combines the metadata url with the template's domain, its
            		 // relativepath and the new file_id.
            		 String fileOperationUrl = ResponseParser.extractFileOperationUrl(this.url,domain,relativePath,response.get("file_id").toString());
                  	// Chunked upload is on by default; only the text false, in any case, turns it
                  	// off, so FALSE gives false while no gives true.
                  	boolean chunk_upload = true;
                  	if(uploadTemplate.containsKey("chunkupload"))
                  	{
                  		chunk_upload = !uploadTemplate.get("chunkupload").toString().equalsIgnoreCase("false");
                  	}
                  	
                  	outputContext.put("chunkupload", chunk_upload);

            		 outputContext.put("url", fileOperationUrl);
            		 if(this.metadata != null) 
            		 {
            			 outputContext.put("metadata", metadata);
            		 }else {
            			BinaryLogger.logWarning("metadata is null");
            		 }
            		 // commitUrl is the metadata endpoint, handed to the later upload steps.
            		 outputContext.put("commitUrl", this.url);
            		 if(headers != null) 
            		 {
                     	outputContext.put("headers", this.headers);
              		 }
              		 
              		 else {
              			 BinaryLogger.logDebug("headers is null - skipping propagting it further");
              		 }
            		 
            		 if(options != null) 
            		 {
                     	outputContext.put("options", this.options);
              		 }
              		 
              		 else {
              			 BinaryLogger.logDebug("options is null - skipping propagting it further");
              		 }
            		 
            		 
            		 if(fileMap != null) {
                     	outputContext.put("file", fileMap);
                     	
                     }else {
                     	
                     	BinaryLogger.logWarning("fileMap is null - skipping propagating it further");
                     }
            		 if(this.binaryCallback != null) 
            		 {
            			 outputContext.put("Callback", this.binaryCallback);
            		 }else {
            			 BinaryLogger.logDebug("binaryCallback is not defined - skipping propagating it");
            		 }
            		 this.setState(TaskState.Ended);
            	 }catch (Exception exception) {
            		 CallbackUtility.executeFailureCallback(binaryCallback, exception, "Failure callback not defined");
                     this.raiseError(new BinaryDataException(8001,"Binary operation failed due to IO Operation Unexpected error : " + exception.toString(), null));
				}
                 
             }
             else 
             {
            	 // On a bad opstatus, the sent metadata is stored as requestContext and the
            	 // reply's entries are copied into outputContext. That whole map goes to the
            	 // failure callback in place of an exception, and then 6003 is raised.
            	 if(this.metadata != null) 
        		 {
            		 outputContext.put("requestContext", this.metadata);
        		 }else {
        			BinaryLogger.logWarning("metadata is null");
        		 }
            	 ConversionUtils.copyDataToOtherMapWithNullValueCleanup(response, outputContext);
                 CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
                 this.raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
             }
             
           
        }

    }

}
