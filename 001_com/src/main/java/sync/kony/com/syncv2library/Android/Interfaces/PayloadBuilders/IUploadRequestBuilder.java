/*
 * Builds the JSON body of an upload request and tells beforehand whether there is any record to
 * upload at all.
 */
package sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/** Builds the body of an upload request. */
public interface IUploadRequestBuilder {
    JSONObject getUploadRequestJson() throws OfflineObjectsException;

    boolean areThereRecordsToUpload() throws OfflineObjectsException;
}
