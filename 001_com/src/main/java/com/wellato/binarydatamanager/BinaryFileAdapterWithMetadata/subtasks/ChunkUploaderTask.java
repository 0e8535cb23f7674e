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
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads one chunk of a file per run and hands the next offset, isLastChunk and file_id on
 * through outputContext, so a following run can continue where this one stopped.
 */
public class ChunkUploaderTask extends Task implements INetworkCallback {

    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private HashMap<String, Object> metadata = null;
    private HashMap<String,Object> options = null;
    private HashMap<String, Object> fileMap = null;
    private int byteOffset = 0; //no of bytes from start of file to start uploading from
    private int chunkSize = 1024 * 1024; //size of each chunk : default is 1 MB
    private byte[] dataBytes = null; //bytes of the current chunk
    private BinaryCallback binaryCallback = null;
    private boolean isLastChunk = false;       //flag to tell whther current chunk is our last chunk or not
    private int chunkId = 0;
    private int totalFileSize ;//size of the file on disk *
    private String fileId = null;
    private Object body = null;
    private KNYRequestContentType requestContentType = KNYRequestContentType.KNYRequestContentTypeNone;
    private int bytesUploadedTillNow ;       //no of bytes uploaded till now during succeccful file upload
    
    /**
     * Method to unpack the contents of context map passed to the task
     */
    @SuppressWarnings("unchecked")
    private void unpackInputContext() throws IOException {
    	
    	
    	//Get url parameter
    	 url = this.inputContext.get("url").toString();
    	 headers = ConversionUtils.getStringHashMapFromMap((Map) inputContext.get("headers"));
    	 
    	 //Content-Type is set later depending on the upload mode
    	  headers.remove("Content-Type");
    	 
    	 metadata = ConversionUtils.getHashMapFromMap((Map) inputContext.get("metadata")); //represents the actual metadata of fields like url,file_name ,security key etc
    	 fileId = inputContext.get("file_id").toString();//To propagate to further tasks
    	 metadata.put("file_id", fileId);
    	 
    	 options = ConversionUtils.getHashMapFromMap((Map)inputContext.get("options"));
    	 fileMap = ConversionUtils.getHashMapFromMap((Map)this.inputContext.get("file"));
    	 if(this.inputContext.containsKey("Callback"))
    	 {
    		 this.binaryCallback = (BinaryCallback)inputContext.get("Callback");
    	 }
    	 if(this.inputContext.containsKey("bytesOffset"))
    	 {
    		byteOffset = Integer.parseInt(this.inputContext.get("bytesOffset").toString());//Allows to begin from any offset
    	 }
    	 
    	 chunkSize = Integer.parseInt(options.get("chunkSize").toString());//updating chunksize
    	 
    	 // Chunk IDs are 1-based and assume the offset sits on a chunk boundary. For example,
    	 // offset 2097152 with chunkSize 1048576 gives chunkId 3.
    	 chunkId = (byteOffset / chunkSize) + 1 ; //current chunk ID
    	 boolean chunk_upload = (boolean)inputContext.get("chunkupload");
    	 if(fileMap.containsKey("filePath"))
    	    {
    	    	RandomAccessFile file = new RandomAccessFile(fileMap.get("filePath").toString(),"r");
    	    	totalFileSize = (int)file.length();
    	    	
    	    	//Chunking case
    	    	if(totalFileSize > chunkSize && chunk_upload)
    	    	{
    	    		int bytesRemaining = totalFileSize - byteOffset;
    	    		int currentChunkSize = Math.min(chunkSize, bytesRemaining); //current chunk size will depend on total file size and chunk sizee from options
    	    		dataBytes = new byte[currentChunkSize];
    	    		file.seek(byteOffset);
    	    		file.read(dataBytes,0,currentChunkSize);
    	    		
    	    		// This compares against the full chunkSize, not currentChunkSize. With a 5 MB
    	    		// file, 1 MB chunks and offset 4 MB, 4 + 1 < 5 is false, so this chunk is the
    	    		// last one.
    	    		if (byteOffset + chunkSize < totalFileSize) {
    	                isLastChunk = false;
    	            } else {
    	                isLastChunk = true;
    	            }
    	    		// This advances to the end of the bytes just read. It is published as
    	    		// bytesOffset once the response arrives, so the next run resumes here.
    	    		byteOffset += currentChunkSize;//offset for next chunk to upload
    	    	}
    	    	else//non-chunking case , read file fully in one shot
    	    	{
    	    		dataBytes = new byte[totalFileSize];//array with full size
    	    		file.readFully(dataBytes);
    	    		isLastChunk = true;
    	    	}
    	    	file.close();
    	    }
    	    else {
    	    	byte[] rawBytes = (byte[]) fileMap.get("rawBytes");
    	        totalFileSize = rawBytes.length;

    	        // If byteOffset is beyond the array length, this is negative and the allocation
    	        // below throws. That is caught in execute and reported as error 6006.
    	        int bytesRemaining = totalFileSize - byteOffset;//current chunk size will depend on total file size and chunk sizee from options
    	        int currentChunkSize = Math.min(chunkSize, bytesRemaining);

    	        dataBytes = new byte[currentChunkSize];
    	        // The end index is exclusive, so exactly currentChunkSize bytes are copied.
    	        dataBytes = Arrays.copyOfRange(rawBytes, byteOffset, byteOffset + currentChunkSize);//Gets the byte array of that range of values from byte[] , hence the chunk 
    	        //handling isLastChunk check now

    	        if(!chunk_upload || byteOffset + chunkSize >= totalFileSize)//last chunk
    	        {
    	        	isLastChunk = true;
    	        }
    	        else
    	        {
    	        	isLastChunk = false;
    	        }
    	        byteOffset += currentChunkSize;
    	    }
    	    
    	    
     }
    /** 
     * Builds the query params for the current chunk: the chunk sequence number,
     * plus file_namespace and security_key when present in the metadata.
     */
    private void generateQueryParamsForCurrentChunk() {
    	//Query params for current chunk
    	
    	queryParams = new HashMap<>();
    	// The sequence number matches chunkId, so the first chunk is 1.
    	queryParams.put("chunk_sequence", String.valueOf(chunkId)); 
    	
    	if(metadata.containsKey("file_namespace"))
    	{
    		queryParams.put("file_namespace", metadata.get("file_namespace").toString());
    	}
    	
    	if(metadata.containsKey("security_key"))
    	{
    		queryParams.put("security_key", metadata.get("security_key").toString());
    	}
    	
    }
    /**
     * Builds the request body and content type for the given upload mode (multipart or binary)
     */
    private void setBodyAndRequestContentType(String uploadMode) {
    	
    	if(uploadMode.equalsIgnoreCase("multipart"))
    	{
    		body = new HashMap<String, Object>();
    		List<List<Map<Object, Object>>> parts = new ArrayList<>();
    		List<Map<Object, Object>> part = new ArrayList<>();
    		Map<Object, Object> headerFormData = new LinkedHashMap<Object, Object>(1);
    		// The file_name metadata must be present, or this throws and the upload fails with
    		// error 6006.
    		headerFormData.put("Content-Disposition", String.format("form-data; name=\"%s\"; filename=\"%s\"", "data", (metadata.get("file_name")).toString()));

    		Map<Object, Object> headerContentType = new LinkedHashMap<Object, Object>(1);
    		headerContentType.put("Content-Type", "application/octet-stream");

    		Map<Object, Object> fileData = new LinkedHashMap<Object, Object>(1);
    		fileData.put("partContent", dataBytes);

    		// The part is built as its disposition header, then its content type, then its bytes.
    		part.add(headerFormData);
    		part.add(headerContentType);
    		part.add(fileData);

    		parts.add(part);

    		((HashMap<String, Object>)body).put("parts", ((Object)parts));
    		this.requestContentType = KNYRequestContentType.KNYRequestContentTypeMultipart;


    	}
    	else if(uploadMode.equalsIgnoreCase("binary"))
    	{
    		body = dataBytes;
    		headers.put("Content-Type", "application/octet-stream");
    		// For binary mode the content type travels as an explicit header, so no request
    		// content type is set here.
    		this.requestContentType = KNYRequestContentType.KNYRequestContentTypeNone;
    	}
    }
    
    
  /**
   * Only the middleware domain gets chunk query params. For any other domain queryParams stays
   * null and the middleware-only headers are removed before sending.
   */
  @Override
  public void execute(){
    	try
    	{
    		this.unpackInputContext();
    		String domain = inputContext.get("domain").toString();
    		if(domain.equalsIgnoreCase("#middlewaredomain"))
    		{
    			this.generateQueryParamsForCurrentChunk();
    		}
    		else {
    			headers.remove("X-Kony-Authorization");
    			headers.remove("X-Fabric-Ignore-Mapper-Response-Filtering");
    		}
    		
    		setBodyAndRequestContentType(inputContext.get("uploadMode").toString());
    		String method = inputContext.get("method").toString();
    		if(method.equalsIgnoreCase("put")) {
    			KNYNetworkUtility.PUT(url, queryParams, headers, requestContentType, body, this, CommonUtils.getNetworkOptions(inputContext));
    		}else if(method.equalsIgnoreCase("post")) {
    			KNYNetworkUtility.POST(url, queryParams, headers, requestContentType, body, this, CommonUtils.getNetworkOptions(inputContext));
    		}
    		
    		
    	}catch (Exception e) {
    		// The callback is told first and then the task is failed. Exceptions that are not
    		// BinaryDataException are wrapped with code 6006 and the file id.
    		if(e instanceof BinaryDataException)
    		{
    			CallbackUtility.executeFailureCallback(binaryCallback, e, "Unexpected exception");
    			
    			raiseError(e);
    		}else {
    			BinaryDataException binaryDataException = new BinaryDataException(6006, "Upload error", e, fileId);
    			CallbackUtility.executeFailureCallback(binaryCallback, binaryDataException, "Unexpected exception");
    			raiseError(binaryDataException);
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
        	// These are filled before the body is inspected, so they are present on every response
        	// that is not a network error.
        	outputContext.put("isLastChunk", isLastChunk);
        	outputContext.put("bytesOffset", byteOffset);
        	outputContext.put("commitUrl", inputContext.get("commitUrl"));
        	outputContext.put("file_id", fileId);
        	Gson gson = new Gson();
            KNYHttpResponse knyHttpResponse = (KNYHttpResponse)taskResult.get("httpResponse");
            // A non-empty body must be JSON with a valid opstatus. Otherwise the failure callback
            // runs and error 6003 is raised.
            if(knyHttpResponse.getBody() != null && (knyHttpResponse.getBody().length) > 0)
            {
                HashMap response = gson.fromJson(new String(knyHttpResponse.getBody()), HashMap.class);//get response from httpresponse
                if(ResponseParser.isValidOpStatus(response))
                {
                	if(isLastChunk)
                	{
                		CallbackUtility.executeProgressCallback(binaryCallback,OperationState.UploadEnded , null);//When the last chunk has been uploaded successfully
                	}
                	else {
                		//no of bytes uploaded till now during successful file upload 
                		bytesUploadedTillNow = (dataBytes.length + ((chunkId-1)*chunkSize));
                		HashMap<String, Object> downloadStatus = new HashMap<String, Object>();
                		downloadStatus.put("chunkSize", chunkSize);
                		downloadStatus.put("chunkId", chunkId);
                		downloadStatus.put("bytesUploadedTillNow", bytesUploadedTillNow);//bytes which have been successfully transferred so far
                		downloadStatus.put("totalBytesToUpload", totalFileSize); //total bytes in the file
                		downloadStatus.put("isLastChunk",isLastChunk);
                		CallbackUtility.executeProgressCallback(binaryCallback, OperationState.UploadInProgress, downloadStatus);
                	}
                	
                }else {
                	CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");

                	raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
                }
                                                
            }

            else                     //empty response body - upload finished
            {
            	// An empty body is treated as the end of the upload. The response headers are
            	// passed on for later tasks.
            	HashMap<String, Object> headerMap = ConversionUtils.convertResponseHeadersMapIntoHashMap(knyHttpResponse.getHeaders());
            	outputContext.put("headers", headerMap);
                // All data has been uploaded successfully
            	CallbackUtility.executeProgressCallback(binaryCallback, OperationState.UploadEnded, null);
            }
            this.setState(TaskState.Ended);
        }
    }

}
