package sync.kony.com.syncv2library.Android.ObjectModel;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Represents an Object containing metadata information for a group of Attributes and other details
 * like primary key, soft deletable field, Autoapply Operations.
 */
public class ObjectMetadata {
    /**
     * Log tag
     */
    private final String TAG = ObjectMetadata.class.getName();

    /**
     * List of parent relationship
     */
    private List<Relationship> parentRelationships;

    /**
     * List of child relationship
     */
    private List<Relationship> childRelationships;

    private String endpointURL;
    private String version;

    private String objectServiceName;

    /**
     * Attribute containing information for Primary key of the Object
     */
    private PrimaryKey primaryKey;

    /**
     * Attribute containing information for Soft Deletable Field of the Object
     */
    private ObjectAttribute softDeleteField;

    /**
     * OPerations for the current object metadata
     */
    private Operations operations;

    /**
     * Indicates weather the object is available for offline use
     */
    private boolean offline;

    /**
     * Duration for which the data retained in device
     */
    private int cacheTimeout;

    /**
     * Name of the Object
     */
    private String name;

    /**
     * Map containing all object attributes
     */
    private LinkedHashMap<String, ObjectAttribute> attributes;

    /**
     * Map containing non-nullable object attributes
     */
    private LinkedHashMap<String, ObjectAttribute> nonNullableAttributes;

    /**
     * Map containing BLOB objectAttributes
     */
    private HashMap<String, ObjectAttribute> binaryAttributes;

    /**
     * Given action for the object
     */
    private Action action;

    /**
     * Complete name of the object
     */
    private String fullyQualifiedName = null;

    /**
     * Unprocessed list of children relationships for the object
     */
    private JSONArray rawChildRelationships;

    /**
     * Represents parent namespace metadata
     */
    private NamespaceMetadata parentNamespaceMetadata;

    /**
     * Create ObjectMetadata object using JSONObject received from OfflineObjects service and assigns given NamespaceMetadata to its parentNamespaceMetadata property.
     *
     * @param metadata    JSONObject containing information about the Object, received from OfflineObjects service
     * @param namespaceMD NamespaceMetadata object
     *
     * @throws OfflineObjectsException In case anything is missing from the metadata or is wrong.
     */
    public ObjectMetadata(JSONObject metadata, NamespaceMetadata namespaceMD) throws OfflineObjectsException {
        parentNamespaceMetadata = namespaceMD;
        childRelationships = new ArrayList<>(8);
        parentRelationships = new ArrayList<>(8);
        attributes = new LinkedHashMap<>(32);
        nonNullableAttributes = new LinkedHashMap<>(32);
        binaryAttributes = new HashMap<>();

        String objectName = metadata.optString("name", null);
        if (CommonUtils.isNullOrEmptyString(objectName)) {
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "SDK Object name cannot be nil/empty.");
        }

        setName(objectName);
        setOffline(metadata.optBoolean("offline", true));
        setCacheTimeout(metadata.optInt("cache_timeout", 0));
        populateAttributes(metadata);
        populatePrimaryKey(metadata);
        populateRawRelationshipsFromJSONDictionary(metadata);
        populateOperations(metadata);

        String actionVal = metadata.optString("action");
        action = Action.lookup(actionVal);

        populateSoftDeleteField(metadata);

        SyncLogger.getSharedInstance().logDebug(TAG, "Parse completed for object metadata "+fullyQualifiedName);
    }

    public String getName() {
        return name;
    }

    private void setName(String name) throws OfflineObjectsException {
        if (CommonUtils.isNullOrEmptyString(name)) {
            SyncLogger.getSharedInstance().logError(TAG, "Object name is null or empty");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "SDK Object name cannot be nil/empty.");
        }

        this.name = name;
    }

    public String getEndpointURL() {
        return endpointURL;
    }

    public void setEndpointURL(String endpointURL) {
        this.endpointURL = endpointURL;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public boolean isOffline() {
        return offline;
    }

    private void setOffline(boolean offline) {
        this.offline = offline;
    }

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    private void setCacheTimeout(int cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public String getObjectServiceName() {
        return objectServiceName;
    }

    public void setObjectServiceName(String objectServiceName) {
        this.objectServiceName = objectServiceName;
    }

    public LinkedHashMap<String, ObjectAttribute> getAttributes() {
        return attributes;
    }

    public LinkedHashMap<String, ObjectAttribute> getNonNullableAttributes() {
        return nonNullableAttributes;
    }

    public NamespaceMetadata getParentNamespaceMetadata() {
        return parentNamespaceMetadata;
    }

    private void setParentNamespaceMetadata(NamespaceMetadata parentNamespaceMetadata) {
        this.parentNamespaceMetadata = parentNamespaceMetadata;
    }

    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public ObjectAttribute getSoftDeleteField() {
        return softDeleteField;
    }

    public Operations getOperations() {
        return operations;
    }

    public HashMap<String, ObjectAttribute> getBinaryAttributes() {
        return binaryAttributes;
    }

    public Action getAction() {
        return action;
    }

    public String getFullyQualifiedName() {
        if (CommonUtils.isNullOrEmptyString(fullyQualifiedName))
            fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(parentNamespaceMetadata.getName(), name);
        return fullyQualifiedName;
    }

    public List<Relationship> getParentRelationships() {
        return parentRelationships;
    }

    public List<Relationship> getChildRelationships() {
        return childRelationships;
    }

    public JSONArray getRawChildRelationships() {
        return rawChildRelationships;
    }

    /**
     * Internal method to store the unprocessed relationships for Key : RELATIONSHIPS
     *
     * @param objectJson JSONObject containing information about the Object, received from OfflineObjects service
     */
    private void populateRawRelationshipsFromJSONDictionary(JSONObject objectJson) throws OfflineObjectsException {
        try {
            rawChildRelationships = objectJson.getJSONArray("relationships");
            SyncLogger.getSharedInstance().logTrace(TAG, "Saved raw child relationships for object metadata "+fullyQualifiedName);
        } catch (JSONException e) {
            SyncLogger.getSharedInstance().logError(TAG,"Couldn't parse relationships due to "+e.getLocalizedMessage());
            throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships", e);
        }
    }

    /**
     * Internal method to create ObjectAttribute Object for Key : ATTRIBUTES
     *
     * @param objectJson JSONObject containing information about the Object, received from Offline Objects service
     */
    private void populateAttributes(JSONObject objectJson) throws OfflineObjectsException {
        try {
            JSONArray attributesJsonArray = objectJson.getJSONArray("fields");
            if (attributesJsonArray != null && attributesJsonArray.length() > 0) {
                attributes.clear();
                for (int i = 0; i < attributesJsonArray.length(); i++) {
                    JSONObject tmpAttribute = attributesJsonArray.getJSONObject(i);
                    ObjectAttribute objectAttribute = new ObjectAttribute(tmpAttribute);
                    if (!objectAttribute.getName().isEmpty()) {
                        attributes.put(objectAttribute.getName(), objectAttribute);

                        if (!objectAttribute.isNullable())
                            nonNullableAttributes.put(objectAttribute.getName(), objectAttribute);

                        if (objectAttribute.getDataType() == ObjectAttributeDataType.BLOB) {
                            binaryAttributes.put(objectAttribute.getName(), objectAttribute);
                        }
                    }
                }
            }
            SyncLogger.getSharedInstance().logTrace(TAG, "Parse completed for attributes in object metadata "+fullyQualifiedName);
        } catch (JSONException e) {
            SyncLogger.getSharedInstance().logError(TAG,"Couldn't parse object attributes in object metadata "+fullyQualifiedName+". Due to "+e.getLocalizedMessage());
            throw new OfflineObjectsException(2336, "OfflineObjectsError", "Error parsing object attributes in object metadata", e);
        }
    }

    /**
     * Internal method to create the PrimaryKey for Key : KEY
     *
     * @param objectJson JSONObject containing information about the Object, received from OfflineObjects service
     */
    private void populatePrimaryKey(JSONObject objectJson) {
        JSONArray keyArray = objectJson.optJSONArray("key");

        if (keyArray != null) {
            int keyLength = keyArray.length();
            List<String> keys = new ArrayList<>(32);

            for (int i = 0; i < keyLength; i++) {
                keys.add(keyArray.optString(i));
            }

            primaryKey = new PrimaryKey(keys, attributes);
        }
    }

    /**
     * Internal method to create ObjectAttribute Object for Key : SOFTDELETE_FIELD
     *
     * @param objectJson JSONObject containing information about the Object, received from OfflineObjects service
     *
     * @throws OfflineObjectsException In case anything is incorrect in metadata.
     */
    private void populateSoftDeleteField(JSONObject objectJson) throws OfflineObjectsException {
        String softDeleteName = objectJson.optString("softdelete_field");
        if (!CommonUtils.isNullOrEmptyString(softDeleteName)) {
            ObjectAttribute softDeleteAttr = attributes.get(softDeleteName);

            if (softDeleteAttr == null) {
                SyncLogger.getSharedInstance().logError(TAG,"Soft delete field with name " + softDeleteName + " does not exist.");
                throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata");
            } else {
                softDeleteField = softDeleteAttr;
                softDeleteField.setSoftDeletable(true);
            }
        }
    }

    /**
     * Internal method to create the Operations Object for Key : OPERATIONS
     *
     * @param objectJson JSONObject containing information about the Operations for the Object, received from OfflineObjects service
     */
    private void populateOperations(JSONObject objectJson) throws OfflineObjectsException {
        JSONObject operationsJSON;
        try {
            operationsJSON = objectJson.getJSONObject("operations");
        } catch (JSONException e) {
           operationsJSON = null;
            SyncLogger.getSharedInstance().logWarning(TAG, "Operations Key is missing in the metadata. This will disable hierarchical sync for the object: " + name + " " + "Exception: " + e.getMessage());
        }

        if (operationsJSON != null && operationsJSON.length()>0) {
            try {
                operations = new Operations(operationsJSON, parentNamespaceMetadata.getForwardHierarchicalDependencyMap(), parentNamespaceMetadata.getReverseHierarchicalDependencyMap(), name);
            } catch (JSONException e) {
                SyncLogger.getSharedInstance().logError(TAG,"Couldn't parse object attributes operations in object metadata "+fullyQualifiedName+". Due to "+e.getLocalizedMessage());
                throw new OfflineObjectsException(2336, "OfflineObjectsError", "Error parsing object attributes in object metadata", e);
            }
        }else {
            SyncLogger.getSharedInstance().logWarning(TAG,"No operations are defined for the object with name: "+name);
        }
    }

    /**
     * Adds a Parent Relationship
     *
     * @param relationship Relationship Object
     */
    public void addParentRelationship(Relationship relationship) {
        if (relationship != null)
            parentRelationships.add(relationship);
    }

    /**
     * Adds a Child Relationship
     *
     * @param relationship Relationship Object
     */
    public void addChildRelationship(Relationship relationship) {
        if (relationship != null)
            childRelationships.add(relationship);
    }

    /**
     * Method to get the Table creation SQL queries for the current object
     *
     * @return List of table creation queries
     */
    public List<String> getDDLQueries() {
        List<String> tableCreationQueries = new ArrayList<>(8);

        //1. MAIN table creation
        String mainTableCreationQuery = SQLQueryCreator.getSqlQuery(this, TableType.Main);
        tableCreationQueries.add(mainTableCreationQuery);

        //2. ORIGINAL table creation
        String originalTableCreationQuery = SQLQueryCreator.getSqlQuery(this, TableType.Original);
        tableCreationQueries.add(originalTableCreationQuery);

        //3. HISTORY table creation
        String historyTableCreationQuery = SQLQueryCreator.getSqlQuery(this, TableType.History);
        tableCreationQueries.add(historyTableCreationQuery);

        return tableCreationQueries;
    }
}
