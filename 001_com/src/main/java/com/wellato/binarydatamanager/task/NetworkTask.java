/*
 * Downloads one binary over HTTP, either as a whole file in a single 200 response or as a series
 * of ranged 206 requests, and publishes each piece as a Chunk in the task's output context.
 * execute unpacks the input context into fields and, unless OnlineDownloadTask is true, appends
 * scope, table, primary keys, client id and session id to the URL. downloadChunk then sets the
 * Range and auth headers and sends a GET whose callback feeds handleResponse. For a 206,
 * handleResponse stores the chunk, advances totalBytesDownloaded and calls downloadChunk again
 * until the size from Content-Range is reached or, when that size is "*", until an empty body
 * arrives. The headers map and byte counters are shared across these rounds, and a Paused,
 * Cancelled or Errored state stops the loop at the next request or response.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTask extends Task {

    /**
     * Bytes requested per ranged GET. It defaults to 1 MiB (1048576) and can be replaced by a
     * numeric ChunkSize input; a value of zero or less means no Range header is sent.
     */
    private int chunkSize;
    private String blobId;
    /**
     * Request headers reused for every chunk. The Range entry is overwritten before each GET, so
     * this map must already exist, as set in unpackInputContext, before downloadChunk runs.
     */
    private HashMap<String, String> headers;
    private String url;
    private Map<String, String> queryParams;
    private String authKey;
    private String sessionID;
    private String clientID;
    private String scopeName;
    private String tableName;
    /**
     * Primary key name/value pairs, each appended by buildURL as one query parameter.
     */
    private HashMap<String, String> pkTable;
    /**
     * Offset of the next byte to request. It is seeded from TotalBytesDownloaded to resume a
     * download and advanced by each 206 body length.
     */
    private int totalBytesDownloaded = 0;
    /**
     * Zero means the size is not yet known, which makes handleResponse read it from Content-Range
     * on the first 206.
     */
    private int totalFileSize = 0;
    /**
     * Set when Content-Range reports the total as "*"; completion then depends on receiving an
     * empty 206 body instead of on a byte count.
     */
    private boolean isAsteriskReceived = false;
    /**
     * When true, the URL is used exactly as given and no scope, table or key parts are appended.
     */
    private boolean isOnlineTask = false;

    public NetworkTask(String taskName) {
        super(taskName);
        this.chunkSize = 1024*1024;
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {

        if (inputContext == null || inputContext.size() == 0) {
            throw new InvalidTaskInputException(new NullPointerException("Null or empty inputContext for " + getClass().getName()));
        } else if (!inputContext.containsKey("BlobID")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find BlobID"));
        }  else if (!inputContext.containsKey("URL")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find URL"));
        }  else if (!(inputContext.get("BlobID") instanceof String)) {
            throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of BlobID is not a String"));
        }  else if (!(inputContext.get("URL") instanceof String)) {
            throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of URL is not a String"));
        }  else if (inputContext.get("URL").toString().length() == 0) {
            throw new InvalidTaskInputException(new NullPointerException("Empty value for URL"));
        }

        // The scope, table and primary-key checks run when OnlineDownloadTask is missing or false,
        // which is the same case in which unpackInputContext builds the URL from these values.
        boolean isOnline = !inputContext.containsKey("OnlineDownloadTask") || !(boolean)inputContext.get("OnlineDownloadTask");
        if (isOnline){
            if (!inputContext.containsKey("ScopeName")) {
                throw new InvalidTaskInputException(new InvalidParameterException("Could not find ScopeName"));
            } else if (!inputContext.containsKey("TableName")) {
                throw new InvalidTaskInputException(new InvalidParameterException("Could not find TableName"));
            } else if (!inputContext.containsKey("PrimaryKeyTable")) {
                throw new InvalidTaskInputException(new InvalidParameterException("Could not find PrimaryKeyTable"));
            } else if (!(inputContext.get("ScopeName") instanceof String)) {
                throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of ScopeName is not a String"));
            } else if (inputContext.get("ScopeName").toString().length() == 0) {
                throw new InvalidTaskInputException(new NullPointerException("Empty value for ScopeName"));
            } else if (!(inputContext.get("TableName") instanceof String)) {
                throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of TableName is not a String"));
            } else if (inputContext.get("TableName").toString().length() == 0) {
                throw new InvalidTaskInputException(new NullPointerException("Empty value for TableName"));
            } else if (!(inputContext.get("PrimaryKeyTable") instanceof HashMap)) {
                throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of PrimaryKeyTable is not a HashMap"));
            }
        }
    }

    private void unpackInputContext() {

        // Reads from a shallow copy of the input context. Values are cast unchecked, so an entry
        // of the wrong type surfaces here as a ClassCastException.
        Map map = new HashMap(this.inputContext);
        blobId = (String) map.get("BlobID");
        url = (String) map.get("URL");
        // Stays null when queryParams is absent and is passed unchanged to every GET.
        queryParams = (Map<String,String>)map.get("queryParams");

        if (map.containsKey("ChunkSize")) {
            try {
                Object chunkSize = map.get("ChunkSize");
                // Any Number is accepted and truncated by intValue, so 2.5E6 gives 2500000; any
                // other type falls back to the 1 MiB default.
                if (chunkSize instanceof Number)
                    this.chunkSize = ((Number)chunkSize).intValue();
                else {
                    BinaryLogger.logWarning("Could not parse non-numeric value of ChunkSize : using default = " + 1024*1024);
                    this.chunkSize = 1024*1024;
                }
            } catch(Exception excp){
                BinaryLogger.logWarning("Could not parse ChunkSize : using default = " + 1024*1024);
                this.chunkSize = 1024*1024;
            }
        }

        // Resume point from an earlier run. Because the (int) cast of an Object only unboxes an
        // Integer, this value and TotalFileSize must be stored as Integer.
        if (map.containsKey("TotalBytesDownloaded"))
            totalBytesDownloaded = (int) map.get("TotalBytesDownloaded");

        BinaryLogger.logDebug("Starting download for "+totalBytesDownloaded);
        if (map.containsKey("TotalFileSize"))
            totalFileSize = (int) map.get("TotalFileSize");

        if (map.containsKey("X-Kony-Authorization"))
            authKey = (String) map.get("X-Kony-Authorization");

        // The headers entry is looked up under the lower-case key "headers". Its map is copied, so
        // the Range and auth entries added later go into this task's own map.
        if (map.containsKey("Headers".toLowerCase()))
            headers = (HashMap<String, String>) new HashMap((Map)map.get("Headers".toLowerCase()));

        // Without a headers input an empty map is used, so the later put calls still have a
        // target.
        if (headers == null)
            headers = new HashMap<>();

        if (map.containsKey("SessionID"))
            sessionID = (String) map.get("SessionID");

        if (map.containsKey("ClientID"))
            clientID = (String) map.get("ClientID");

        if (map.containsKey("OnlineDownloadTask"))
            isOnlineTask = (boolean) map.get("OnlineDownloadTask");

        if (!isOnlineTask) {
            scopeName = (String) map.get("ScopeName");
            tableName = (String) map.get("TableName");
            pkTable = (HashMap<String, String>) map.get("PrimaryKeyTable");
            // buildURL also reads clientID and sessionID, so those must be unpacked before this
            // call, as they are above.
            buildURL();
        }
    }

    /**
     * Appends parts to the base URL in a fixed order: the scope name directly after the base with
     * no separator, then "/table/binary?type=bytes", then one "&key=value" per primary key in map
     * iteration order, then clientid and konysyncsessionid. For example, base "B/", scope "S",
     * table "T" and key id=7 give "B/S/T/binary?type=bytes&id=7".
     */
    private void buildURL() {

        //Construct URL
        if (scopeName != null && scopeName.length() > 0)
            url = String.format("%s%s", url, scopeName);
        if (tableName != null && tableName.length() > 0)
            url = String.format("%s/%s/binary?type=bytes", url, tableName);
        if (pkTable != null && pkTable.size() > 0) {
            for (String key : pkTable.keySet()) {
                BinaryLogger.logDebug("[NetworkTask buildURL] adding primaryKey " + key + " with value " + pkTable.get(key));
                url = String.format("%s&%s=%s", url, key, pkTable.get(key));
            }
        }
        if (clientID != null ) {
            BinaryLogger.logDebug("[NetworkTask buildURL] adding client id "+clientID);
            url = String.format("%s&%s=%s", url, "clientid", clientID);
        }
        if (sessionID != null) {
            BinaryLogger.logDebug("[NetworkTask buildURL] adding konysyncsessionid "+sessionID);
            url = String.format("%s&%s=%s", url, "konysyncsessionid", sessionID);
        }
        BinaryLogger.logDebug("[NetworkTask buildURL] URL formed for binary download " + url);
    }

    /**
     * The header is added only for a non-empty key and is put again before every chunk with the
     * same value.
     */
    private void setAuthKeyRequestHeader() {
        //Handle Auth Key and Headers
        if (authKey != null && authKey.length()>0){
            headers.put("X-Kony-Authorization", authKey);
        }
    }

    /**
     * Requests bytes from start to start+chunkSize-1, trimmed to the last byte once the size is
     * known. With the 1 MiB default and a 1500000-byte file, the second request has start 1048576
     * and end 2097151; that end is past the size, so it becomes bytes=1048576-1499999.
     */
    private void setRangeRequestHeader() {
        //Handle range for the chunk

        if (chunkSize > 0 ){
            int range_start = totalBytesDownloaded;
            int range_end = totalBytesDownloaded + chunkSize - 1;

            if (totalFileSize > 0 && range_end > totalFileSize)
                range_end = totalFileSize - 1;

            BinaryLogger.logDebug("Setting range request header to startByte " + range_start +" - " + range_end);
            headers.put("Range", String.format("bytes=%d-%d", range_start, range_end));
        }
    }

    /**
     * Unpacking must come first because downloadChunk relies on the headers map and URL set there.
     * Any further chunks are requested from the response callback, not from here.
     */
    public void execute(){

        BinaryLogger.logInfo("unpack Input Context..");
        unpackInputContext();
        downloadChunk();
    }

    /**
     * Each call sends one GET, and handleResponse calls back into this method for the next range,
     * so chunks are fetched strictly one after another.
     */
    private void downloadChunk()
    {
        // Checked before sending, so a pause, cancel or error between chunks ends the chain
        // without another request.
        if (isTaskInterrupted()) {
            BinaryLogger.logDebug("[NetworkTask downloadChunk] State is "
                    + getState() + ". Next request will not be processed for blobId "
                    + blobId);
            return;
        }

        BinaryLogger.logDebug("[NetworkTask downloadChunk] Starting download for the chunk..");

        // The Range header must be reset on each round because totalBytesDownloaded moves after
        // every 206.
        setRangeRequestHeader();
        setAuthKeyRequestHeader();

        KNYNetworkUtility.GET(url, queryParams, headers, new INetworkCallback() {
            @Override
            public void onNetworkResponseReceived(HashMap networkResponse, NetworkException exception) {

                //First check if networkResponse has some data..or it is null
                if(networkResponse == null){
                    // A null response map becomes error 6003 with status 0 and the network
                    // exception as its cause, unlike a status 0 inside a response, which
                    // handleResponse reports as 6001.
                    BinaryDataException binEx = new BinaryDataException(6003, String.format("%s with status code %d", "Network operation failed ", 0), exception, blobId);
                    handleError(binEx);
                }else{
                    KNYHttpResponse httpResponse = (KNYHttpResponse) networkResponse.get("httpResponse");
                    handleResponse(httpResponse.getStatusCode(), httpResponse.getHeaders(), httpResponse.getBody(), exception);
                }
            }
        }, CommonUtils.getNetworkOptions(inputContext));

    }

    /**
     * Paused, Cancelled and Errored are treated alike; any other state lets requests and responses
     * proceed.
     */
    private boolean isTaskInterrupted() {
        return (getState() == TaskState.Paused
                || getState() == TaskState.Cancelled
                || getState() == TaskState.Errored);
    }

    /**
     * Only the state changes here. A request already in flight still completes, but handleResponse
     * ignores its result and no further chunk is requested.
     */
    public boolean cancel() {
        setState(TaskState.Cancelled);
        return true;
    }

    /**
     * Expects a JSON body containing an object "d"; when d.error is true, builds error 6002 from
     * d.mfcode and d.msg. With org.json, a body that isn't JSON or lacks these keys throws
     * JSONException, which is printed and leads to null, the same result as "no error".
     */
    private BinaryDataException parseErrorResponse(String response) {

        BinaryDataException err = null;
        try {
            JSONObject obj = new JSONObject(response);
            obj = obj.getJSONObject("d");
            if (obj == null)
                return null;
            if (obj.getBoolean("error")) {
                err = new BinaryDataException(6002, String.format("%s due to mfcode - %s - %s",
                        "Download operation of binary failed ",
                        obj.getString("mfcode"), obj.getString("msg")), blobId);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return err;
    }

    /**
     * Header names are matched ignoring case, and only the first value of the matching name is
     * returned. The result is null when the map is null or no name matches.
     */
    private String getResponseHeader(Map<String, List<String>> responseHeaders, String searchKey) {
        if (responseHeaders == null)
            return null;

        String responseValue = null;
        String headerKey;

        for (String key : responseHeaders.keySet()) {
            headerKey = responseHeaders.get(key).get(0);
            if (key != null && key.equalsIgnoreCase(searchKey)) {
                responseValue = headerKey;
                break;
            }
        }
        return responseValue;
    }

    private void updateDownloadedBytes(int bytes){
        this.totalBytesDownloaded += bytes;
        BinaryLogger.logDebug("[NetworkTask] totalBytesDownloaded updated to "+ this.totalBytesDownloaded);
    }

    private void populateFileSizeFromHttpResponse(Map<String, List<String>> statusCode) {

        BinaryLogger.logDebug("[NetworkTask] Populate file size from Http Response..");
        String contentRange = getResponseHeader(statusCode, "content-range");

        if (contentRange == null) {
            handleError(new BinaryDataException(6004, "Content-Range response header not received from the server.", blobId));
            return;
        }

        String s_remoteFileSize = contentRange.substring(contentRange.indexOf('/') + 1);
        if (s_remoteFileSize.equals("*")) {
            this.isAsteriskReceived = true;
            BinaryLogger.logInfo("[NetworkTask] -> Asterisk Received in Content-Range");
        }
        else
        {
            totalFileSize = Integer.parseInt(s_remoteFileSize);
            BinaryLogger.logDebug("[NetworkTask] Total File Size calculated is " + totalFileSize);
        }
    }

    //Error
    private void handleError(Exception error) {
        raiseError(error);
    }

    /**
     * Handles the result of one GET: 200 finishes the whole file at once, 206 stores one range and
     * may request the next, and every other status raises an error.
     */
    public void handleResponse(int statusCode, Map<String, List<String>> respHeaders, byte[] data, NetworkException error) {

        // A response that arrives after a pause, cancel or error is dropped together with its
        // data.
        if (isTaskInterrupted()) {
            BinaryLogger.logDebug("[NetworkTask - onHttpResponse] NetworkTask in "
                    + getState() + " return!");
            // return if the task is not in the running state
            return;
        }

        BinaryLogger.logDebug("[NetworkTask onHttpResponse] handling status code " + statusCode);

        // Handle final response
        String fStr = getResponseString(data);
        int opStatus;
        String contentTypeValue;
        BinaryDataException dex;

        switch (statusCode) {
            case 200:

                //  Check if there is an exception from server
                contentTypeValue = getResponseHeader(respHeaders, "Content-Type");
                // A 200 body that is JSON with a nonzero opstatus becomes an error whose code is
                // that opstatus. Integer.MIN_VALUE means no opstatus could be read, as with raw
                // binary data, and is not treated as a failure.
                opStatus = getOpstatusFromResponseBody(fStr);
                if (opStatus != 0 &&
                        opStatus != Integer.MIN_VALUE) {
                    dex = new BinaryDataException(opStatus, "Download operation of binary failed ", blobId);
                    raiseError(dex);
                    return;
                }

                //if the response body is JSON, parse it for an error from the server
                if (contentTypeValue != null && contentTypeValue.toLowerCase().contains("application/json")) {

                    // This second error check runs only when Content-Type names application/json,
                    // and it looks for the "d.error" form instead of opstatus.
                    dex = parseErrorResponse(fStr);
                    if (dex != null) {
                        BinaryLogger.logDebug("[NetworkTask - onHttpResponse] -> Exception raised" + dex);
                        handleError(dex);
                        return;
                    }
                }
                Chunk ch;
                // A 200 carries the whole file, so it becomes a single Chunk from offset 0. A null
                // body gives an empty chunk and size 0, and both cases mark the download complete.
                if (data == null) {
                    ch = new Chunk(BinaryDataManagerConstants.EMPTY_BUFFER, 0, 0, 0); //chunk with empty bytes and 0 chunksize
                    BinaryLogger.logWarning("Empty Response received from server");
                    outputContext.put("TotalFileSize", 0);
                } else {
                    ch = new Chunk(data, 0, data.length, data.length); // whole file with offset 0 and chunksize = filesize
                    BinaryLogger.logDebug("Size of total file downloaded.. " + data.length);
                    outputContext.put("TotalFileSize", data.length);
                }
                outputContext.put("DataChunk", ch);
                outputContext.put("IsDownloadComplete", true);
                taskContextUpdated();
                BinaryLogger.logInfo("[NetworkTask - onHttpResponse] - File Download Complete with status code 200!!");
                setState(TaskState.Ended);
                break;

            case 206:

                // The size is read only once, from the first 206 of a download that didn't already
                // know it.
                if (this.totalFileSize == 0 && this.isAsteriskReceived == false) {
                    populateFileSizeFromHttpResponse(respHeaders);
                }
                BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Size of the chunk data downloaded... " + data.length);
                // Chunk offsets are absolute within the file: with 1048576 bytes already stored
                // and a 451424-byte body, the chunk spans 1048576 to 1500000. In asterisk mode the
                // size passed is 0.
                ch = new Chunk(data, this.totalBytesDownloaded, this.totalBytesDownloaded + data.length, this.totalFileSize); //chunk with data, offset, end offset & filesize size
                outputContext.put("DataChunk", ch);
                outputContext.put("TotalFileSize", totalFileSize);

                //Ensure that if response body is empty then IsDownloadComplete is sent
                if (data.length == 0) {
                    outputContext.put("IsDownloadComplete", true);
                }

                // The counter is advanced only after the chunk is built, so the chunk keeps this
                // body's own start offset while the next Range starts at the new total.
                updateDownloadedBytes(data.length);
                //Notify that the task context was updated with the new chunk
                taskContextUpdated();

                //handle if in case * is received in Content-Range Header, if the data received is more than 0, send it back to caller and update the range start...till we get byte length zero
                if (this.isAsteriskReceived && data.length > 0) {
                    // In asterisk mode every non-empty body requests another range; an empty 206
                    // ends the loop and is the one that sets IsDownloadComplete above.
                    BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File not completely downloaded..Calling download Chunk");
                    downloadChunk();
                }
                else if (!this.isAsteriskReceived && this.totalBytesDownloaded < this.totalFileSize ) {
                    // With a known size the loop stops when the counter reaches it; 1500000 bytes
                    // in 1 MiB chunks takes two requests, of 1048576 and then 451424 bytes.
                    BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File not completely downloaded..Calling download Chunk");
                    downloadChunk();
                }
                else {
                    BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File Download Complete..");
                    setState(TaskState.Ended);
                }
                break;

            // Status 0 means no HTTP response was obtained, reported as 6001 with the network
            // exception's message.
            case 0:
                BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Status Code 0 -> Throwable error " + error);
                dex = new BinaryDataException(6001, String.format("%s %s",
                        "Cannot connect to the server ",
                        error.getMessage()), error, blobId);
                handleError(dex);
                break;

            // Every other status, including 3xx, 4xx and 5xx, ends the task with error 6003
            // carrying that status code.
            default:
                BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Status Code -> " + statusCode + " Throwable error " + error);

                //If an error occurred, raise the error
                dex = new BinaryDataException(6003, String.format("%s with status code %d", "Network operation failed ", statusCode), error, blobId);
                handleError(dex);
                break;
        }//outer end switch
    }

    /**
     * Returns the opstatus number from a JSON body. Any failure, such as an empty string, non-JSON
     * bytes, or a missing or non-numeric opstatus, gives Integer.MIN_VALUE.
     */
    private int getOpstatusFromResponseBody(String bodyString) {

        try {
            JSONObject bodyJson = new JSONObject(bodyString);
            return bodyJson.getInt("opstatus");
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Decodes with the platform default charset and is used only for the 200 error checks. Null or
     * empty data gives "", which getOpstatusFromResponseBody maps to Integer.MIN_VALUE.
     */
    private String getResponseString(byte[] data) {
        return (data == null || data.length == 0) ? "" : new String(data);
    }
}
