/*
 * Represents one row of konysyncUPLOADCACHE. It is built from a syncable object or from raw column
 * values, and getUploadCacheObjectAsKeyValuePairs turns it into a list of column entries, each
 * paired with its data type, in column order.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;

/** An upload request kept in konysyncUPLOADCACHE until the server has answered it, to be sent again otherwise. */
public class UploadCacheObject {

    /**
     * The object's fully qualified name when the object is built from an ISyncableObject.
     */
    private final String objectName;
    /**
     * The name of the object's sync level when the object is built from an ISyncableObject.
     */
    private final String objectType;
    private final String requestBody;
    private final String requestCacheId;
    private final String requestContext;

    public UploadCacheObject(ISyncableObject syncableObject, String requestBody, String requestCacheId, String requestContext) {
        // Derives the name and type from the object, so both constructors store the same five
        // values.
        this(syncableObject.getFullyQualifiedName(), syncableObject.getSyncLevel().name(), requestBody, requestCacheId, requestContext);
    }

    public UploadCacheObject(String objectName, String objectType, String requestBody, String requestCacheId, String requestContext) {
        this.objectName = objectName;
        this.objectType = objectType;
        this.requestBody = requestBody;
        this.requestCacheId = requestCacheId;
        this.requestContext = requestContext;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getRequestCacheId() {
        return requestCacheId;
    }

    public String getRequestContext() {
        return requestContext;
    }

    /** The row of konysyncUPLOADCACHE: one {column: value, "dataType": type} per column. */
    public List<LinkedHashMap<String, Object>> getUploadCacheObjectAsKeyValuePairs() {
        // Six entries in column order. Each map holds the column name with its value and a
        // "dataType" key.
        List<LinkedHashMap<String, Object>> pairs = new ArrayList<>(6);
        pairs.add(pair("object_name", objectName, ObjectAttributeDataType.TEXT));
        pairs.add(pair("object_type", objectType, ObjectAttributeDataType.TEXT));
        pairs.add(pair("request_body", requestBody, ObjectAttributeDataType.TEXT));
        pairs.add(pair("request_id", requestCacheId, ObjectAttributeDataType.TEXT));
        pairs.add(pair("request_context", requestContext, ObjectAttributeDataType.TEXT));
        // Every newly cached request starts with 0 reattempts.
        pairs.add(pair("no_of_reattempts", 0, ObjectAttributeDataType.INTEGER));
        return pairs;
    }

    private static LinkedHashMap<String, Object> pair(String column, Object value, ObjectAttributeDataType type) {
        LinkedHashMap<String, Object> pair = new LinkedHashMap<>(2);
        pair.put(column, value);
        // A null value is typed NULL whatever type was asked for; for example, ("request_context",
        // null, TEXT) gives {request_context: null, dataType: NULL}.
        pair.put("dataType", value == null ? ObjectAttributeDataType.NULL : type);
        return pair;
    }
}
