/*
 * Holds one object's download response in fields whose names match the JSON keys listed above.
 * There are only getters and no setters or constructor, so each field keeps its Java default (0,
 * false or null) until something outside these getters fills it.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.List;
import java.util.Map;

/**
 * A download response of an object: {"opstatus", "httpStatusCode", "errmsg", "hasMoreRecords", "deltaContext",
 * "metadata", "records": [{fields..., "_metadata": {"action": create|update|partialupdate|delete}}]}.
 */
public class ObjectDownloadResponse {

    private int opstatus;
    private int httpStatusCode;
    private String errmsg;
    private boolean hasMoreRecords;
    private SyncContext deltaContext;
    private MetadataInDownloadResponse metadata;
    /**
     * This is null when nothing has filled it. Each map is one record, including its "_metadata"
     * entry.
     */
    private List<Map<String, Object>> records;

    public int getOpstatus() {
        return opstatus;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public boolean getHasMoreRecords() {
        return hasMoreRecords;
    }

    public SyncContext getDeltaContext() {
        return deltaContext;
    }

    public MetadataInDownloadResponse getMetadata() {
        return metadata;
    }

    public List<Map<String, Object>> getRecords() {
        return records;
    }
}
