package sync.kony.com.syncv2library.Android.Setup.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * The Class ObjectServiceMetadataContext.
 */
public class ObjectServiceMetadataContext {

    /**
     * The Constant TAG.
     */
    private final static String TAG = ObjectServiceMetadataContext.class.getName();

    /**
     * The name.
     */
    private String name;

    /**
     * The object service version.
     */
    private String objectServiceVersion;	// the new version fetched from
    // the server

    /**
     * The offline object service version.
     */
    private String offlineObjectServiceVersion;	// the version fetched from the
    // offline db

    /**
     * Metadata url.
     */
    private String metadataURL;
    /**
     * url .
     */
    private String url;

    /**
     * The delta context.
     */
    private String deltaContext;

    /**
     * The metadata JSON string.
     */
    private String metadataJSONString;

    /**
     * Instantiates a new object service metadata context.
     *
     * @param serviceName the service name
     * @param parameters  the parameters
     * @throws OfflineObjectsException the offline objects exception
     */
    public ObjectServiceMetadataContext(String serviceName, Map<String, String> parameters) throws OfflineObjectsException {
        this.name = serviceName;
        this.objectServiceVersion = parameters.get("version");
        this.metadataURL = parameters.get("metadata_url");
        this.url = parameters.get("url");
        // This would query the konysyncMETADATA table.
        setMetadataJSONAndDeltaContextIfMetadataTableExists();
    }

    /**
     * Gets the metadata JSON string.
     *
     * @return the metadata JSON string
     */
    public String getMetadataJSONString() {
        return metadataJSONString;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the object service version.
     *
     * @return the object service version
     */
    public String getObjectServiceVersion() {
        return this.objectServiceVersion;
    }

    /**
     * Gets the metadata url.
     *
     * @return the metadata url string
     */
    public String getMetadataURLString() {
        return this.metadataURL;
    }

    /**
     * Does metadata table contain object service.
     *
     * @return the boolean
     */
    public Boolean doesMetadataTableContainObjectService() {
        // If the deltaContext is set, we consider be that basic details of the
        // object service are available in the metadataJSON table
        return !CommonUtils.isNullOrEmptyString(deltaContext);
    }

    /**
     * Gets the delat context.
     *
     * @return the delat context
     */
    public String getDelatContext() {
        return deltaContext;
    }

    /**
     * Gets the offline object service version.
     *
     * @return the offline object service version
     */
    public String getOfflineObjectServiceVersion() {
        return offlineObjectServiceVersion;
    }

    /**
     * Sets the metadata JSON string.
     *
     * @param metadataJSONString the new metadata JSON string
     */
    public void setMetadataJSONString(String metadataJSONString) {
        this.metadataJSONString = metadataJSONString;
    }

    /**
     * Checks if is delta context changed.
     *
     * @param serverReturnedDeltacontext the server returned deltacontext
     * @return the boolean
     * @throws OfflineObjectsException the offline objects exception
     */
    public Boolean isDeltaContextChanged(String serverReturnedDeltacontext) throws OfflineObjectsException {
        if (CommonUtils.isNullOrEmptyString(serverReturnedDeltacontext)) {
            throw new OfflineObjectsException(2341, "OfflineObjectsError",
                    String.format("%s: %s", "Metadata JSON from server does not contain TIMESTAMP key", "Given DELTA CONTEXT IS EMPTY"));
        }
        return !serverReturnedDeltacontext.equals(this.deltaContext);
    }

    /**
     * Sets the metadata json and delta context if metadata table exists.
     *
     * @throws OfflineObjectsException the offline objects exception
     */
    private void setMetadataJSONAndDeltaContextIfMetadataTableExists() throws OfflineObjectsException {
        List<HashMap<String, Object>> metadataFromLocalDBTable = getMetadataJSONAndDeltaContextFromMetadataTable();
        String debugLog = "";
        if (null != metadataFromLocalDBTable && metadataFromLocalDBTable.size() > 0) {
            HashMap<String, Object> rowHashMap = metadataFromLocalDBTable.get(0);
            if (null != rowHashMap.get("metadataJSON")) {
                this.metadataJSONString = String.valueOf(rowHashMap.get("metadataJSON"));
                debugLog = "Retrieved metadataJSON:" + this.metadataJSONString + " from client DB.";
                SyncLogger.getSharedInstance().logDebug(TAG, debugLog);
            }
            if (null != rowHashMap.get("deltaContext")) {
                this.deltaContext = String.valueOf(rowHashMap.get("deltaContext"));
                debugLog = "Retrieved deltaContext: " + this.deltaContext + " from client DB.";
                SyncLogger.getSharedInstance().logDebug(TAG, debugLog);
            }
            if (null != rowHashMap.get("version")) {
                this.offlineObjectServiceVersion = String.valueOf(rowHashMap.get("version"));
                debugLog = "Retrieved version: " + this.offlineObjectServiceVersion + " from client DB.";
                SyncLogger.getSharedInstance().logDebug(TAG, debugLog);
            }
        }
    }

    /**
     * Gets the metadata json and delta context from metadata table.
     *
     * @return the metadata json and delta context from metadata table
     * @throws OfflineObjectsException the offline objects exception
     */
    private List<HashMap<String, Object>> getMetadataJSONAndDeltaContextFromMetadataTable() throws OfflineObjectsException {
        String query = SQLQueryCreator.getSQLSelectQueryForMetadataJSONAndDeltaContextFromMetadataTable(this.name);
        List<HashMap<String, Object>> rowsHashMap = KSSyncDatabaseHelper.executeSelectQuery(query);
        return rowsHashMap;
    }

    /**
     * Sets the object service version.
     *
     * @param objectServiceVersion the new object service version
     */
    public void setObjectServiceVersion(String objectServiceVersion) {
        this.objectServiceVersion = objectServiceVersion;
    }
}
