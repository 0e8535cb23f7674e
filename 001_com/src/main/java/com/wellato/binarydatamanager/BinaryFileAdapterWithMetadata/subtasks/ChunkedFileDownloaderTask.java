/*
 * Downloads the file of a single binary record into the app's private downloads directory, or
 * reuses the copy already there. execute first runs unpackInputContext, which fills the fields
 * that shouldDownloadFile, getFilePath and the network callback all read later, so it must run
 * before anything else. The download URL is built from the record's download_template JSON. When a
 * download is needed, a streamed GET is sent with this task as the callback, and execute returns
 * without ending the task. onNetworkResponseReceived writes the stream to disk, puts filePath and
 * file_name into outputContext, and ends the task; any failure goes to raiseError.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import android.content.Context;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ChunkedFileDownloaderTask extends Task implements INetworkCallback {
    private String fileName = null;
    private HashMap<String, String> queryParams = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, Object> options = null;
    private String url = null;
    private Context context = null;
    private String fileId;

    /**
     * Method to unpack the contents of context map passed to the task
     */
    private void unpackInputContext() throws BinaryDataException{
        // The file id is the parent task's name; it feeds the URL and every BinaryDataException
        // raised here.
        this.fileId = this.getParentTask().getName();
        ArrayList<Object> records = (ArrayList)this.inputContext.get("records");
        // Exactly one record is accepted: zero records raise 5004 and two or more raise 5001,
        // before any field is read.
        if(records.size() == 0)
            throw new BinaryDataException(5004, "Binary record doesn't exist for the given primary keys ",this.fileId);
        if(records.size() > 1)
            throw new BinaryDataException(5001,"Binary record is in invalid state to perform the operation ", this.fileId);

        Map record = (Map)records.get(0);
        fileName = record.get("file_name").toString();
        String baseUrl = this.inputContext.get("url").toString();
        String downloadTemplateValue = record.get("download_template").toString();
        
        Gson parser = new Gson();
        // download_template is stored as a JSON string, so Gson parses it into a map from which
        // relativepath and domain are read.
        HashMap downloadTemplate = parser.fromJson(downloadTemplateValue,HashMap.class);
        String reletivePath = downloadTemplate.get("relativepath").toString();
        String domain = downloadTemplate.get("domain").toString();
        this.url = ResponseParser.extractFileOperationUrl(baseUrl,domain,reletivePath,this.fileId);
        context = (Context)(this.inputContext.get("applicationContext"));
        File downloadsDirectory = new File(String.format("%s/downloads/" ,context.getApplicationInfo().dataDir));
        // Rejects names that resolve outside the downloads directory, e.g. with dataDir /d the
        // name a.pdf gives /d/downloads/a.pdf and passes, while ../a.pdf gives /d/a.pdf and raises
        // 6002.
        if(!isWithinDirectory(downloadsDirectory, fileName))
            throw new BinaryDataException(6002, "Download operation of binary failed ", this.fileId);
        
        if(this.inputContext.containsKey("headers"))
            this.headers = ConversionUtils.getStringHashMapFromMap((Map)this.inputContext.get("headers"));
        // For the middleware domain, the query map is copied from queryParamsForDownload or
        // started empty, and type=bytes is added; for other domains no query map is built and, if
        // headers were given, the authorization header is taken out of the copied headers.
        if(domain.equalsIgnoreCase("#middlewaredomain")) {
        	
        	if(this.inputContext.containsKey("queryParamsForDownload")) {
        		
            queryParams = ConversionUtils.getStringHashMapFromMap((Map)this.inputContext.get("queryParamsForDownload"));
        	}else {
        		queryParams = new HashMap<String,String>();
        		
        	}
        	
            queryParams.put("type","bytes");
        }else if(this.headers != null){
                headers.remove("X-Kony-Authorization");
        }

        // options is read only by shouldDownloadFile, for the forceDownload flag.
        if(this.inputContext.containsKey("options"))
        	this.options = ConversionUtils.getHashMapFromMap((Map)this.inputContext.get("options"));
        
    }
    /**
     * Method to execute the task(actual implementation of the FileDownloaderTask)
     * here executing GET call from Knynetworkutility
     */
  @Override
  public void execute(){
    	try
    	{
    		this.unpackInputContext();
    		// When the file already exists and no forced download is asked for, the task ends at
    		// once with the existing path and sends no request.
    		if(shouldDownloadFile()) {
    		Map networkOptions =  CommonUtils.getNetworkOptions(inputContext);
    		// streamResponse makes the reply available as a stream, which saveFile reads through
    		// getResponseStream.
    		networkOptions.put("streamResponse", true);
    		KNYNetworkUtility.GET(this.url,this.queryParams,this.headers,this,networkOptions);
    		}else {
    			outputContext.put("filePath",getFilePath());
                outputContext.put("file_name",fileName);
                this.setState(TaskState.Ended);
    		}
    	}catch (BinaryDataException e) {
    		this.raiseError(e);
		}catch (Exception e) {
			this.raiseError(new BinaryDataException(6002,"Download operation of binary failed ",e,this.fileId));
		}
    }
    /**
     * callback method for Knynetworkutility
     * @param taskResult
     * @param networkException
     */
    @Override
    public void onNetworkResponseReceived(HashMap taskResult, NetworkException networkException) {
        if (networkException != null) {
            this.raiseError(networkException);
        } else {
            KNYHttpResponse knyHttpResponse = (KNYHttpResponse)taskResult.get("httpResponse");
            // A non-success HTTP status raises 6003 and writes nothing.
            if(ResponseParser.isHttpSuccess(knyHttpResponse)) {
                try{
                    String filePath = saveFile(knyHttpResponse.getResponseStream());
                    outputContext.put("filePath",filePath);
                    outputContext.put("file_name",fileName);
                    this.setState(TaskState.Ended);
                }catch (IOException e){
                    // A write or read failure while saving raises 11001; the task is not ended.
                    this.raiseError(new BinaryDataException(11001, "Chunk could not be saved", e,this.fileId));
                }
            } else {

                this.raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }

    private String saveFile(InputStream inputStream) throws IOException {
        // Copies in 1 MiB blocks and writes only bytesReadCount bytes per read, so a last read of
        // 300 bytes writes 300 bytes, not the whole buffer.
        final int BUFFER_SIZE = 1024 * 1024;
        byte[] receivedBytes = new byte[BUFFER_SIZE];
        int bytesReadCount;
        String downloadedFilePath = getFilePath();
        // append is false, so a forced download overwrites any earlier copy instead of adding to
        // it.
        OutputStream consistentFileOutputStream = new FileOutputStream(downloadedFilePath, false);

        while ((bytesReadCount = inputStream.read(receivedBytes)) != -1) {
            consistentFileOutputStream.write(receivedBytes, 0, bytesReadCount);
            consistentFileOutputStream.flush();
            //bytesReadCount will be having the actual chunk size
        }

        inputStream.close();
        consistentFileOutputStream.close();
        return downloadedFilePath;
    }
    
	/**
	 * Both paths are made canonical, so .. parts and links are resolved before the prefix test;
	 * the added separator stops a sibling such as downloads2 from matching downloads.
	 */
	private static boolean isWithinDirectory(File directory, String name) {
		try {
			String basePath = directory.getCanonicalPath() + File.separator;
			String targetPath = new File(directory, name).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			// If canonicalization fails, the name is treated as being outside the directory.
			return false;
		}
	}

	/**
	 * Builds dataDir/downloads/ followed by the file name and creates the directory when it is
	 * missing; saveFile and shouldDownloadFile both use this path, so the file is written to the
	 * same place where it is later looked for.
	 */
	private String getFilePath() {
		StringBuilder directoryPath = new StringBuilder();
		directoryPath.append(String.format("%s/downloads/" ,context.getApplicationInfo().dataDir));


		File directory = new File(directoryPath.toString());

		if (!directory.exists()) {
			BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
			directory.mkdirs();
		}
		
		StringBuilder filePathBuilder = new StringBuilder();
		filePathBuilder.append(directoryPath.toString());
		filePathBuilder.append(this.fileName);
		
		return filePathBuilder.toString();
	}
	
    
	/**
	 * Returns true when options.forceDownload parses as true (case ignored) or when the target
	 * file does not exist; a value that cannot be read leaves the flag false.
	 */
	private boolean shouldDownloadFile() {
		
		boolean forceDownload = false;
		if(options != null) {
			if(options.containsKey("forceDownload")) {

				try {
					forceDownload = Boolean.parseBoolean(options.get("forceDownload").toString());
				}catch (Exception e) {
				}

			}
		}

		if(!forceDownload) {
			
			String filePath = getFilePath();
			File file = new File(filePath);
			if(!file.exists()) {
				BinaryLogger.logDebug("forceDownload = false but File not found - hence need to download");
				forceDownload = true;
			}
		}
		return forceDownload;
	}

}
