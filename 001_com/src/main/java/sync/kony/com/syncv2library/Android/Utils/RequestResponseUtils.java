/*
 * Converts between sync network payloads and the SDK object model. On upload,
 * uploadResponseObjectsDictionaryFromJSONString parses the raw response into maps plus an
 * UploadResponseMetadata. getResponseDictionaryFormResponse then groups the accepted
 * acknowledgements by object, reads the acknowledged changes back from each object's history
 * table, and collects refused records as uploadBatchErrors. On download, both response shapes pass
 * each record through downloadedRecord and end in downloadDictionary, which builds the
 * DownloadResponseMetadata and, when given a batch, stores the record count in its statistics.
 */
package sync.kony.com.syncv2library.Android.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectServiceDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * The payloads of upload and download. Each uploaded record carries "_metadata" {rowId, object, action}; the upload
 * response acknowledges records: {"opstatus", "_metadata": {errorCode, errorMessage}, "records": [{<primary key values
 * as the server keeps them>, "_metadata": {rowId, object, errorCode?, errorMessage?}}]}. A download response is an
 * ObjectDownloadResponse.
 */
public final class RequestResponseUtils {

    private RequestResponseUtils() {
    }

    /** {"records": acknowledgements as maps, "metadataObject": UploadResponseMetadata}. */
    public static HashMap<String, Object> uploadResponseObjectsDictionaryFromJSONString(String response) throws OfflineObjectsException {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject metadata = json.optJSONObject("_metadata");
            HashMap<String, Object> dictionary = new HashMap<>(4);
            // When fields are absent, opstatus defaults to 0 and httpStatusCode to 200. Without a
            // top-level _metadata, the error code is 0 and the message is null.
            dictionary.put("metadataObject", new UploadResponseMetadata(json.optInt("opstatus"), json.optInt("httpStatusCode", 200),
                    metadata == null ? 0 : metadata.optInt("errorCode"), metadata == null ? null : metadata.optString("errorMessage", null)));
            List<Map<String, Object>> acknowledgements = new ArrayList<>(32);
            JSONArray records = json.optJSONArray("records");
            // A response without "records" gives an empty list rather than an error. Each record
            // goes through toMap, so nested objects become maps and JSON nulls become Java null.
            for (int i = 0; records != null && i < records.length(); i++) {
                acknowledgements.add(toMap(records.getJSONObject(i)));
            }
            dictionary.put("records", acknowledgements);
            return dictionary;
        } catch (JSONException e) {
            // Any malformed JSON, including a records entry that is not an object (getJSONObject
            // throws), becomes error 2473 with the parser's message appended.
            throw new OfflineObjectsException(2473, "OfflineObjectsError",
                    String.format("%s: %s", "Sync upload failed with an error", "Invalid upload response " + e.getMessage()), e);
        }
    }

    /**
     * The upload response as the upload tasks use it: "dataObjects", one SDKObject per acknowledged object holding the
     * acknowledged changes (read back from _HISTORY by row id, each with the server's primary key values) and those
     * primary key values; "uploadBatchErrors", one map per refused record; "metadataObject".
     */
    public static HashMap<String, Object> getResponseDictionaryFormResponse(ISyncableObject syncableObject, String response) throws OfflineObjectsException {
        HashMap<String, Object> dictionary = uploadResponseObjectsDictionaryFromJSONString(response);
        LinkedHashMap<String, SDKObject> dataObjects = new LinkedHashMap<>(8);
        List<HashMap<String, Object>> uploadBatchErrors = new ArrayList<>(8);
        // records is removed, so the returned map ends up with only metadataObject, dataObjects
        // and uploadBatchErrors. Each acknowledgement loses its _metadata, so only the server's
        // field values remain in it.
        for (Map<String, Object> acknowledgement : (List<Map<String, Object>>) dictionary.remove("records")) {
            Map<String, Object> metadata = (Map<String, Object>) acknowledgement.remove("_metadata");
            // An acknowledgement that names no object is attributed to the syncable object being
            // uploaded.
            String objectName = metadata != null && metadata.get("object") != null ? String.valueOf(metadata.get("object")) : syncableObject.getFullyQualifiedName();
            // A record counts as refused when it has no _metadata, no rowId, or a non-null
            // errorCode. A JSON null errorCode became null in toMap, so it does not count. The
            // error map is the acknowledged fields overlaid by the metadata, plus the resolved
            // object name. For example, {"id":5,"_metadata":{"rowId":3,"errorCode":90}} on object
            // Account gives {id:5, rowId:3, errorCode:90, object:Account}.
            if (metadata == null || metadata.get("rowId") == null || metadata.get("errorCode") != null) {
                HashMap<String, Object> error = new HashMap<>(acknowledgement);
                if (metadata != null) {
                    error.putAll(metadata);
                }
                error.put("object", objectName);
                uploadBatchErrors.add(error);
                continue;
            }
            // The first accepted acknowledgement of an object creates its SDKObject. The
            // LinkedHashMap keeps objects in the order they first appear in the response.
            SDKObject sdkObject = dataObjects.get(objectName);
            if (sdkObject == null) {
                sdkObject = new SDKObject(syncableObject.getObjectServiceName(), MetadataUtils.objectNameFromFullyQualifiedName(objectName),
                        MetadataUtils.namespaceNameFromFullyQualifiedName(objectName), true);
                dataObjects.put(objectName, sdkObject);
            }
            // rowId is read as any Number because org.json may give Integer, Long or Double; a
            // fractional value is truncated. It is matched against the history table's
            // replaysequencenumber and spliced into the SQL as a number.
            int rowId = ((Number) metadata.get("rowId")).intValue();
            List<SDKObjectRecord> records = KSSyncDatabaseHelper.getRecordsForQueryToUpload("SELECT * FROM "
                    + KSQueryGenerator.getTableNameforSql(sdkObject.getMetadata(), TableType.History)
                    + " WHERE replaysequencenumber = " + rowId + ";", sdkObject);
            HashMap<String, Object> primaryKeys = new HashMap<>(4);
            // Each primary key value comes from the acknowledgement when the server sent it,
            // otherwise from the first history row read; with neither, it is null. For example,
            // key id with acknowledgement {id: 900} and history row id -1 gives id = 900.
            for (String name : sdkObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList()) {
                Object value = acknowledgement.containsKey(name) ? acknowledgement.get(name)
                        : records.isEmpty() ? null : records.get(0).objectForKey(name);
                primaryKeys.put(name, value);
            }
            // Every history row read for this rowId gets the same key map, and the map is also
            // added to the object's set of primary key value pairs.
            for (SDKObjectRecord record : records) {
                record.getRecordMetadata().setAcknowledgedPrimaryKeys(primaryKeys);
            }
            sdkObject.addRecords(records);
            sdkObject.addPrimaryKeyValuePairToSet(primaryKeys);
        }
        // An object whose records were all refused has no SDKObject in dataObjects; its records
        // appear only in uploadBatchErrors.
        dictionary.put("dataObjects", new ArrayList<>(dataObjects.values()));
        dictionary.put("uploadBatchErrors", uploadBatchErrors);
        return dictionary;
    }

    /** "dataObjects": the object with the downloaded records; "metadataObject": the response's DownloadResponseMetadata. */
    public static HashMap<String, Object> responseObjectsDictionaryFromDownloadResponseObj(ObjectDownloadResponse response, String objectName,
                                                                                          String objectServiceName, SyncBatch batch) throws OfflineObjectsException {
        // Every downloaded record is attached to this one object, whatever object its _metadata
        // names.
        SDKObject sdkObject = new SDKObject(objectServiceName, MetadataUtils.objectNameFromFullyQualifiedName(objectName),
                MetadataUtils.namespaceNameFromFullyQualifiedName(objectName), true);
        // A null record list counts as empty, so the result still holds the object with no
        // records, and the record count is 0.
        List<Map<String, Object>> records = response.getRecords() == null ? new ArrayList<Map<String, Object>>(0) : response.getRecords();
        for (Map<String, Object> record : records) {
            sdkObject.addRecord(downloadedRecord(record, sdkObject));
        }
        return downloadDictionary(response, Collections.singletonList(sdkObject), records.size(), batch);
    }

    /** As for an object, with one SDKObject per object named in the records' "_metadata". */
    public static HashMap<String, Object> getDownloadResponseDictionaryFromOSDownloadResponse(ObjectServiceDownloadResponse response,
                                                                                          String objectServiceName, SyncBatch batch) throws OfflineObjectsException {
        LinkedHashMap<String, SDKObject> objects = new LinkedHashMap<>(8);
        List<Map<String, Object>> records = response.getRecords() == null ? new ArrayList<Map<String, Object>>(0) : response.getRecords();
        for (Map<String, Object> record : records) {
            Map<String, Object> metadata = (Map<String, Object>) record.get("_metadata");
            // Unlike the single-object path, one record without an object name fails the whole
            // response with error 2037, and no partial dictionary is returned.
            String objectName = metadata == null ? null : (String) metadata.get("object");
            if (objectName == null) {
                throw new OfflineObjectsException(2037, "OfflineObjectsError",
                        "Network response is either null or invalid JSON: a downloaded record names no object");
            }
            SDKObject sdkObject = objects.get(objectName);
            if (sdkObject == null) {
                sdkObject = new SDKObject(objectServiceName, MetadataUtils.objectNameFromFullyQualifiedName(objectName),
                        MetadataUtils.namespaceNameFromFullyQualifiedName(objectName), true);
                objects.put(objectName, sdkObject);
            }
            sdkObject.addRecord(downloadedRecord(record, sdkObject));
        }
        return downloadDictionary(response, new ArrayList<>(objects.values()), records.size(), batch);
    }

    private static SDKObjectRecord downloadedRecord(Map<String, Object> values, SDKObject sdkObject) {
        // A shallow copy, so removing _metadata leaves the caller's map untouched.
        HashMap<String, Object> data = new HashMap<>(values);
        Map<String, Object> metadata = (Map<String, Object>) data.remove("_metadata");
        SDKObjectRecord record = new SDKObjectRecord(data, sdkObject);
        Object action = metadata == null ? null : metadata.get("action");
        // A missing action means update. Otherwise the action text must equal an
        // SDKObjectRecordAction constant name exactly, or valueOf throws IllegalArgumentException,
        // which is not caught here.
        record.setAction(action == null ? SDKObjectRecordAction.update : SDKObjectRecordAction.valueOf(String.valueOf(action)));
        return record;
    }

    /**
     * recordCount is the number of records in the response, not the number of SDK objects. A null
     * batch skips the statistics and only builds the dictionary.
     */
    private static HashMap<String, Object> downloadDictionary(ObjectDownloadResponse response, List<SDKObject> objects, int recordCount, SyncBatch batch) {
        DownloadResponseMetadata metadata = new DownloadResponseMetadata();
        metadata.setValueForKey("hasMoreRecords", response.getHasMoreRecords());
        metadata.setValueForKey("deltaContext", response.getDeltaContext());
        metadata.setValueForKey("httpStatusCode", response.getHttpStatusCode());
        metadata.setValueForKey("opstatus", response.getOpstatus());
        metadata.setValueForKey("metadata", response.getMetadata());
        if (batch != null) {
            StatsUtils.setNumberOfRecordsForGivenStats(batch, recordCount);
        }
        HashMap<String, Object> dictionary = new HashMap<>(4);
        dictionary.put("dataObjects", objects);
        dictionary.put("metadataObject", metadata);
        return dictionary;
    }

    /**
     * The JSON keys differ from the getter names: abortOnError comes from isShouldAbortOnError and
     * hasMoreRecords from isHasMoreRecords.
     */
    public static JSONObject convertUploadRequestMetadataToJson(UploadRequestMetadata metadata) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sessionID", metadata.getSessionID());
        json.put("checksum", metadata.getChecksum());
        json.put("hasMoreRecords", metadata.isHasMoreRecords());
        json.put("abortOnError", metadata.isShouldAbortOnError());
        return json;
    }

    /** The records of both arrays in the order of their "_metadata" rowId. */
    public static JSONArray mergeArraysAndSortRecordsByReplaySequenceNumber(JSONArray first, JSONArray second) throws JSONException {
        List<JSONObject> records = new ArrayList<>(first.length() + second.length());
        for (JSONArray array : new JSONArray[]{first, second}) {
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getJSONObject(i));
            }
        }
        // Every record must carry a _metadata object; a missing rowId counts as 0.
        // Collections.sort is stable, so records with equal rowIds keep their
        // first-array-before-second order. For example, rowIds [5, 2] and [3] give [2, 3, 5].
        Collections.sort(records, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject one, JSONObject other) {
                return Integer.compare(one.optJSONObject("_metadata").optInt("rowId"), other.optJSONObject("_metadata").optInt("rowId"));
            }
        });
        return new JSONArray(records);
    }

    /**
     * Recurses only into nested objects: JSONArray values stay as JSONArray, and JSONObject.NULL
     * becomes null.
     */
    static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>(json.length());
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
