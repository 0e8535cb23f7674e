/*
 * Holds one record of an object as a mutable column-to-value map, together with its action, the
 * object it belongs to and a nested holder for its sync state. The map handed out by getData is
 * the record's own, so changes made through it or through setObjectForKey are seen by every holder
 * of the record. A new record starts with the read action, an empty checksum, a row id of
 * Integer.MAX_VALUE and no acknowledged primary keys until sync code sets them.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

/** One record of an object: its column values, its action and, for a pending change, its row id and checksum. */
public class SDKObjectRecord {

    private final HashMap<String, Object> data;
    private SDKObjectRecordAction action = SDKObjectRecordAction.read;
    private SDKObject parentObject;
    private final SDKObjectRecordMetadata recordMetadata = new SDKObjectRecordMetadata();

    public SDKObjectRecord() {
        this.data = new HashMap<>(32);
    }

    public SDKObjectRecord(HashMap<String, Object> data, SDKObject parentObject) {
        // The given map is copied, so later puts on the caller's map do not reach this record,
        // though the values themselves are shared; a null map gives an empty one.
        this.data = data == null ? new HashMap<String, Object>(32) : new HashMap<>(data);
        this.parentObject = parentObject;
    }

    public SDKObjectRecordAction getAction() {
        return action;
    }

    public void setAction(SDKObjectRecordAction action) {
        this.action = action;
    }

    /**
     * Returns the live map rather than a copy, so edits to it change the record.
     */
    public HashMap<String, Object> getData() {
        return data;
    }

    public Object objectForKey(String key) {
        return data.get(key);
    }

    public void setObjectForKey(String key, Object value) {
        data.put(key, value);
    }

    public SDKObject getParentObject() {
        return parentObject;
    }

    public void setParentObject(SDKObject parentObject) {
        this.parentObject = parentObject;
    }

    public String getChecksum() {
        return recordMetadata.getCheckSum();
    }

    public SDKObjectRecordMetadata getRecordMetadata() {
        return recordMetadata;
    }

    /**
     * Every listed name gets an entry, with null when the record has no value for it; e.g. names
     * [id] over data {id=7, name=a} give {id=7}, and names [id, code] give {id=7, code=null}.
     */
    public HashMap<String, Object> getPrimaryKeyValueMapOfRecord(List<String> primaryKeyNames) {
        HashMap<String, Object> primaryKeys = new HashMap<>(4);
        for (String name : primaryKeyNames) {
            primaryKeys.put(name, data.get(name));
        }
        return primaryKeys;
    }

    @Override
    public String toString() {
        return action + " " + data;
    }

    /**
     * Sync state of a record: checksum, row id (its replay sequence number in _HISTORY) and, once the server has
     * acknowledged its upload, the primary key values that the server gave it.
     */
    public static class SDKObjectRecordMetadata {
        private String checkSum = "";
        /**
         * Stays Integer.MAX_VALUE until a row id is set.
         */
        private int rowId = Integer.MAX_VALUE;
        private Map<String, Object> acknowledgedPrimaryKeys;

        public String getCheckSum() {
            return checkSum;
        }

        public void setCheckSum(String checkSum) {
            this.checkSum = checkSum;
        }

        public int getRowId() {
            return rowId;
        }

        public void setRowId(int rowId) {
            this.rowId = rowId;
        }

        public Map<String, Object> getAcknowledgedPrimaryKeys() {
            return acknowledgedPrimaryKeys;
        }

        public void setAcknowledgedPrimaryKeys(Map<String, Object> acknowledgedPrimaryKeys) {
            this.acknowledgedPrimaryKeys = acknowledgedPrimaryKeys;
        }
    }
}
