/*
 * Represents one offline data object, backed by a table in the local database, and carries out its
 * share of a sync session. Options are validated before startSync hands the object to the sync
 * engine, and the overrides here build upload and download requests, parse responses and persist
 * results. For upload, pending changes become a request with a method-override header, and the
 * server reply replaces the in-memory records. For download, the stored delta context or the
 * caller's batch context becomes the JSON body, and the parsed objects wait in a field until they
 * and the delta context are written. Local create, read, update and delete go through ORM managers
 * chosen by action; rollback, mark-for-upload, clear-data and binary calls build prepared
 * statements or delegate to helpers.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectMode;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.CRUD.ICRUDAble;
import sync.kony.com.syncv2library.Android.Interfaces.Capabilities.IOfflineCapabilities;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Managers.BinaryManager;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ORMManager.KSBaseORMManager;
import sync.kony.com.syncv2library.Android.ORMManager.KSORMManagerFactory;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;
import sync.kony.com.syncv2library.Android.Utils.Factory.UploadRequestBuilderFactory;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SDKObject implements ISyncableObject, IOfflineCapabilities, ICRUDAble {

    /**
     * Log tag set to the fully qualified class name; most log locations below append a method name
     * to it.
     */
    private final String TAG = SDKObject.class.getName();

    // MARK: - Public properties
    private String objectServiceName;
    /**
     * The constructor always sets Offline, and assertMode rejects any other value, so a different
     * mode makes startSync fail and isSyncPermittedNow return false.
     */
    private SDKObjectMode mode;



    // MARK: - Internal properties
    private ObjectMetadata metadata;
    /**
     * Starts true and is reset to true by clearObjectsToPersist; when false, parseDownloadResponse
     * copies false onto every downloaded object.
     */
    private boolean isDownloadReconciliationRequired = true;
    /**
     * Objects parsed from the latest download response; written to the database by
     * persistDownloadChangesWithDeltaContext and set back to null by clearObjectsToPersist.
     */
    private List<SDKObject> sdkObjectsForUploadAndDownload;
    /**
     * Empty until createDownloadRequest copies a filter from the nested session options; it is
     * sent as $filter, stored beside the delta context and reset to empty by
     * clearObjectsToPersist.
     */
    private String filter = "";
    /**
     * Primary-key maps gathered for this object; created in doInitialization and extended by
     * populateCurrentSDKObject with the uploaded object's maps.
     */
    private Set<Map<String, Object>> setOfPrimaryKeyValuePairs;

    /**
     * Only stored and returned through the ISyncableObject accessors; no other method in this
     * class reads it.
     */
    private KSOperationType operationType;

    /**
     * Returns the live set itself, so changes a caller makes to it are seen by this object.
     */
    public Set<Map<String, Object>> getSetOfPrimaryKeyValuePairs() {
        return setOfPrimaryKeyValuePairs;
    }

    /**
     * The backing store is a HashSet, so a map equal to one already present is kept only once.
     */
    public void addPrimaryKeyValuePairToSet(Map<String, Object> primaryKeyValuePair) {
        this.setOfPrimaryKeyValuePairs.add(primaryKeyValuePair);
    }

    /**
     * Stores the Unique name corresponding to the Object which is created
     * This would also be our table name in the backing database
     **/
    private String name;
    /**
     * Optional; when null or empty the fully qualified name is just the object name, otherwise
     * namespace.name.
     */
    private String namespace;

    // MARK: - Inits
    public SDKObject(String objectName, boolean autoFetchMetadata) throws OfflineObjectsException {
        // Delegates with an empty namespace and an empty service name.
        this(objectName, "", autoFetchMetadata);
    }

    /**
     * An empty service name makes the main constructor take the service name from the fetched
     * metadata when auto-fetch is on.
     */
    public SDKObject(String objectName, String namespace, boolean autoFetchMetadata) throws OfflineObjectsException {
        this("", objectName, namespace, autoFetchMetadata);
    }

    /**
     * Always fetches metadata, with an empty namespace.
     */
    public SDKObject(String objectName) throws OfflineObjectsException {
        this(objectName, "");
    }

    /**
     * Same as the public one-argument form but with a namespace; metadata is always fetched.
     */
    private SDKObject(String objectName, String namespace) throws OfflineObjectsException {
        this("", objectName, namespace, true);
    }

    /**
     * Without auto-fetch, metadata stays null and the service name keeps whatever was passed;
     * version() then throws, and the other metadata-backed methods need metadata to exist.
     */
    public SDKObject(String objectServiceName, String objectName, String namespace, boolean autoFetchMetadata) throws OfflineObjectsException {
        super();

        // An object cannot be created without a name
        if(CommonUtils.isNullOrEmptyString(objectName)) {
            SyncLogger.getSharedInstance().logError(TAG, "SDK Object name cannot be nil/empty.");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "SDK Object name cannot be nil/empty.");
        }

        this.name = objectName;
        this.objectServiceName = objectServiceName;
        this.namespace = namespace;
        this.mode = SDKObjectMode.Offline;

        // With no service name, the lookup uses name and namespace only and the service name is
        // then read back from the returned metadata; otherwise the lookup is scoped to the given
        // service.
        if(autoFetchMetadata) {
            if(CommonUtils.isNullOrEmptyString(objectServiceName)) {
                this.metadata = SetupManager.getSharedInstance().objectMetadataForSDKObjectName(this.name, this.namespace);
                this.objectServiceName = this.metadata.getObjectServiceName();
            } else {
                this.metadata = SetupManager.getSharedInstance().objectMetadataForSDKObjectName(this.objectServiceName,this.name, this.namespace);
            }
        }

        // Runs whether or not metadata was fetched, so the record list, classification map,
        // executor and listener set always exist after construction.
        this.doInitialization();
    }

    /**
     * Order matters only in that each step builds its own structure; the record list must exist
     * before any addRecord call and the buckets before any classification.
     */
    private void doInitialization() {
        this.initRecordsArray();
        this.initClassificationDict();
        this.initQueues();
        this.initListeners();
        // Capacity hint of 32; addPrimaryKeyValuePairToSet and populateCurrentSDKObject need this
        // set to be non-null.
        setOfPrimaryKeyValuePairs = new HashSet<>(32);
    }

    private void initRecordsArray() {
        // The unmodifiable view wraps this same list object, so getRecords reflects later adds and
        // removals without copying; reassigning records would leave the view pointing at the old
        // list.
        this.records = new ArrayList<SDKObjectRecord>(32);
        this.immutableRecords = Collections.unmodifiableList(this.records);
    }

    private void initClassificationDict() {
        // Each of the five actions that includeRecordFromCalssification accepts gets a list up
        // front, so lookups for them never return null and clearObjectsToPersist can clear each
        // directly.
        this.classifiedRecordsWithAction = new EnumMap<SDKObjectRecordAction, List<SDKObjectRecord>>(SDKObjectRecordAction.class);
        this.classifiedRecordsWithAction.put(SDKObjectRecordAction.create, new ArrayList<SDKObjectRecord>(32));
        this.classifiedRecordsWithAction.put(SDKObjectRecordAction.delete, new ArrayList<SDKObjectRecord>(32));
        this.classifiedRecordsWithAction.put(SDKObjectRecordAction.partialupdate, new ArrayList<SDKObjectRecord>(32));
        this.classifiedRecordsWithAction.put(SDKObjectRecordAction.update, new ArrayList<SDKObjectRecord>(32));
        this.classifiedRecordsWithAction.put(SDKObjectRecordAction.read, new ArrayList<SDKObjectRecord>(32));
    }

    private void initQueues() {
        // A single-thread executor runs the tasks it receives one at a time in submission order;
        // it is handed to the progress-notification helper.
        syncProgressEventNotifier = Executors.newSingleThreadExecutor();
    }

    private void initListeners() {
        // LinkedHashSet keeps subscription order and refuses duplicates, which is why
        // subscribeForSyncSessionUpdates returns false for a listener already present.
        this.listeners = new LinkedHashSet<ISyncListener>(8);
        // At most one progress listener is held; see subscribeForSyncProgressEvents.
        this.syncProgressEventListner = null;
    }

    /**
     * Only Offline passes assertMode, so setting any other mode makes startSync report an error
     * through its completion handler and isSyncPermittedNow return false.
     */
    public void setMode(SDKObjectMode mode) {
        synchronized (this.mode) {
            if (this.mode != mode) {
                this.mode = mode;
            }
        }
    }

    /**
     * Boolean which is true by default.
     */
    public boolean isDownloadReconciliationRequired() {
        return isDownloadReconciliationRequired;
    }

    /**
     * parseDownloadResponse calls this on each downloaded object to pass a false setting on to it.
     */
    public void setDownloadReconciliationRequired(Boolean downloadReconciliationRequired) {
        isDownloadReconciliationRequired = downloadReconciliationRequired;
    }

    /**
     * Uses the option's string form with Boolean.valueOf, so Boolean true and the text "TRUE" or
     * "true" give true and any other value, such as "yes", gives false. A missing key leaves the
     * current value, so an earlier false stays until clearObjectsToPersist.
     */
    private void checkAndSetIfDownloadReconciliationRequired(Map<String, Object> options) {
        Object isDownloadReconciliationObject = options.get("downloadReconciliationRequired");
        if (isDownloadReconciliationObject != null) {
            setDownloadReconciliationRequired(Boolean.valueOf(isDownloadReconciliationObject.toString()));
        }
    }

    @Override
    public String getObjectServiceName() {
        return objectServiceName;
    }

    /**
     * <p>
     * start session for this object
     * </p>
     */
    @Override
    public void startSync(Map<String, Object> syncOptions, ICompletionHandler metaDataCompletion, SyncProgressCallback syncProgress) {

        // Mode is checked before options, and the reconciliation flag is set only after validation
        // passes, so invalid options never change it; validateOptions also writes
        // preserveBatchContext into the map before the engine receives it.
        try {
            assertMode(this.mode);
            validateOptions(syncOptions);
            checkAndSetIfDownloadReconciliationRequired(syncOptions);
            SyncLogger.getSharedInstance().logInfo(TAG, "Starting sync operation for object: " + name);
            SyncEngine.getSharedInstance().startSyncSessionForObject(syncOptions, SDKObject.this, metaDataCompletion, syncProgress );
        } catch (OfflineObjectsException e) {

            // Failures in these checks are reported to the caller through the completion handler
            // instead of being thrown.
            SyncLogger.getSharedInstance().logError(TAG, "Sync failed with error: " + e.getMessage());
            SyncLogger.getSharedInstance().logError(TAG, "Stack trace: "+ Log.getStackTraceString(e));

            // The handler receives a map holding only status -1, together with the exception as
            // its error argument.
            HashMap< String, Object> syncResponseMap = new HashMap<>(4);
            syncResponseMap.put("status", -1);
            metaDataCompletion.completion(syncResponseMap, e);
        }
    }

    @Override
    public boolean cancelSync() throws OfflineObjectsException {
        // Delegates to the engine and returns its boolean unchanged.
        return SyncEngine.getSharedInstance().cancelSyncSessionForObject(this);
    }

    /**
     * Builds a distinct read over the primary-key columns of the history table, so a record with
     * several history rows is listed once; each returned map holds only primary-key columns.
     */
    public List<HashMap<String, Object>> getPendingRecordsForUpload(Map<String, Object> options) throws OfflineObjectsException {
        KNYPreparedStatementBuilderType queryBuilderType;
        KNYSelectPreparedStatement preparedStatement;
        String tableName = this.getFullyQualifiedName() + "_" + TableType.History;
        PrimaryKey primaryKey = getMetadata().getPrimaryKey();
        try {
            queryBuilderType = KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeReadDistinct;
            // A builder failure is rethrown as OfflineObjectsException with the database exception
            // kept as cause.
            preparedStatement = (KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(tableName, queryBuilderType).addProjectionColumns(primaryKey.getPrimaryKeyNamesList())
                    .build();
        } catch (KNYDatabaseException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : getPendingRecordsForUpload", "getPendingRecordsForUpload Error: " + error.getMessage());
            throw new OfflineObjectsException(2481, "OfflineObjectsError",
                    String.format("%s: %s",
                            "An error occured while trying to fetch Pending Sync Records", error.getMessage()),
                    error);
        }
        return KSSyncDatabaseHelper.executeSelectPreparedStatement(preparedStatement);
    }

    // MARK: - Utitlity Methods
    private void validateOptions(Map<String, Object> options) throws OfflineObjectsException {
        try {
            validateFilter(options);
            OptionsHelper.validateSyncConfigPolicy(options);
            OptionsHelper.isValidBoolTypeOption(options, "downloadReconciliationRequired");
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: " + error.getMessage());
            throw error;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: " + error.getMessage());
            throw new OfflineObjectsException(2304, "OfflineObjectsError",
                    String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", error.getMessage()), error);
        }
        // The validated batch-context setting is written back under preserveBatchContext,
        // replacing whatever value the caller supplied.
        options.put("preserveBatchContext", OptionsHelper.validateAndGetValueForBactchContext(options));
    }

    /**
     * A null map or an absent filter key passes. When the key is present, a null or non-String
     * value gets the not-a-String error, and a String that CommonUtils treats as null or empty
     * gets the second error.
     */
    private void validateFilter(Map<String, Object> options) throws OfflineObjectsException {
        if (options != null && options.containsKey("filter")) {
            Object filterObj = options.get("filter");
            if (!(filterObj instanceof String)) {
                SyncLogger.getSharedInstance().logError(TAG + " : validateFilter", "Filters sent are not of type String.");
                throw new OfflineObjectsException(2472, "OfflineObjectsError",
                        String.format("%s: %s", "Filters applied to the current sync operation are invalid",
                                "Filters sent are not of type String."));
            }
            if (CommonUtils.isNullOrEmptyString(String.valueOf(filterObj))) {
                SyncLogger.getSharedInstance().logError(TAG + " : validateFilter", "Filters sent are null/empty.");
                throw new OfflineObjectsException(2472, "OfflineObjectsError",
                        String.format("%s: %s", "Filters applied to the current sync operation are invalid",
                                "Filters sent are null/empty."));
            }
        }
    }

    // MARK: - ISyncableObject Protocol Methods
    @Override
    public String getFullyQualifiedName() {

        // Example: name Order with namespace sales gives sales.Order; with a null or empty
        // namespace it gives Order. This name is used for table names, delta-context rows and the
        // upload cache key.
        if (CommonUtils.isNullOrEmptyString(this.namespace)) {
            return this.name;
        }

        return this.namespace + "." + this.name;
    }

    @Override
    public KSOperationType getOperationType() {
        return operationType;
    }

    @Override
    public void setOperationType(KSOperationType operationType) {
        this.operationType = operationType;
    }

    /**
     * The Records array which holds the list of records to be synced on this object (Read-Only)
     */
    private List<SDKObjectRecord> records; // Mutable....
    /**
     * Created once in initRecordsArray over the records list; it is what getRecords returns.
     */
    private List<SDKObjectRecord> immutableRecords; // Immutable copy..

    /**
     * Callers get a read-only live view; changes happen only through addRecord, addRecords,
     * removeRecord and removeAllRecords.
     */
    public List<SDKObjectRecord> getRecords() {
        return this.immutableRecords;
    }

    /**
     * <p>
     * Adds a records to the record set maintained by the object... updates the records parent accordingly
     * </p>
     *
     * @param newRecord
     *            The new record to be added ..
     */
    public void addRecord(SDKObjectRecord newRecord) {
        // A null record is ignored. The record is appended first and then classified, which also
        // sets this object as its parent when its action is one of the five bucketed actions.
        if (newRecord != null) {
            this.records.add(newRecord);
            this.classifyRecordAndUpdateWithParent(newRecord, this);
        }
    }

    /**
     * wrapper over delta context api.
     *
     * @throws OfflineObjectsException
     */
    @Override
    public List<HashMap<String, Object>> getDeltaContext() throws OfflineObjectsException {
        // Queries the stored context with a one-element list holding this object's fully qualified
        // name and current filter; buildDownloadRequestBodyParam later reads objectname,
        // deltacontext and batchcontext from the returned rows.
        HashMap<String, String> internalObject = new HashMap<>(4);
        internalObject.put("objectname", this.getFullyQualifiedName());
        internalObject.put("filter", filter);
        ArrayList<HashMap<String, String>> fetchResult = new ArrayList<>();
        fetchResult.add(internalObject);

        try {
            return DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(fetchResult);
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext", "Error in fetching delta context: " + error.getMessage());
            throw error;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext", "Error in fetching delta context: " + error.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer",
                            "Error in fetching delta context: " + error.getMessage()), error);
        }
    }

    /**
     * Just persist delta context of this object.
     *
     * @param syncContext
     * @throws OfflineObjectsException
     */
    @Override
    public void persistDeltaContext(SyncContext syncContext) throws OfflineObjectsException {
        // Only the first parsed entry is used, and only when its objectname equals this object's
        // fully qualified name ignoring case; otherwise a warning is logged and nothing is stored.
        // A null or empty parse result stores nothing and logs nothing.
        try {
            List<Map<String, Object>> parsedContextsForObjects = DeltaContextUtils.parseResponseContextIntoListForObjects(syncContext);
            if(parsedContextsForObjects != null && parsedContextsForObjects.size() > 0) {
                if(String.valueOf(parsedContextsForObjects.get(0).get("objectname")).equalsIgnoreCase(this.getFullyQualifiedName())) {
                    String deltaContext = (String)parsedContextsForObjects.get(0).get("deltacontext");
                    // When the server sent no delta but the batch-context flag is on, the
                    // previously stored delta is read back, so the row written below still carries
                    // a delta value next to the new batch context.
                    if (deltaContext == null && syncContext.getBatchContextFlag()) {
                        ArrayList<HashMap<String, String>> fetchResult = new ArrayList<>();
                        HashMap<String, String> internalObject = new HashMap<>(4);
                        internalObject.put("objectname", this.getFullyQualifiedName());
                        internalObject.put("filter", filter);
                        fetchResult.add(internalObject);
                        try {
                            List<HashMap<String, Object>> fetchedContext = DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(fetchResult);
                            if(fetchedContext != null) {
                                // The delta is taken from the first returned row.
                                deltaContext = (String)fetchedContext.get(0).get("deltacontext");
                            }
                        } catch (OfflineObjectsException error) {
                            SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext", "Error in fetching delta context: " + error.getMessage());
                            throw error;
                        } catch (RuntimeException error) {
                            SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext", "Error in fetching delta context: " + error.getMessage());
                            throw new OfflineObjectsException(2460, "OfflineObjectsError",
                                    String.format("%s: %s", "An error has occurred in the sync layer",
                                            "Error in fetching delta context: " + error.getMessage()), error);
                        }
                    }
                    // The row written holds this object's name, the current filter, and whichever
                    // of delta and batch context is non-null.
                    List<Map<String, Object>> deltaContextToSet = new ArrayList<>(4);
                    deltaContextToSet.add(prepareDeltaContextSetForObject(deltaContext, (String) parsedContextsForObjects.get(0).get("batchcontext")));
                    DeltaContextUtils.setDeltaContextsForObjectNames(deltaContextToSet);
                    SyncLogger.getSharedInstance().logDebug(TAG, "Delta Context is persisted for object " + name);
                } else {
                    SyncLogger.getSharedInstance().logWarning(TAG + " : persistDeltaContext", "No delta context from the server for object " + name + " to persist");
                }
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : persistDeltaContext", "Error in persisting delta context: " + error.getMessage());
            throw error;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : persistDeltaContext", "Error in persisting delta context: " + error.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer",
                            "Error in persisting delta context: " + error.getMessage()), error);
        }
    }

    /**
     * A null delta or batch context leaves that key out instead of storing null. Example: delta
     * "abc", batch context null and filter "" give {objectname, deltacontext=abc, filter=""}.
     */
    private HashMap<String, Object> prepareDeltaContextSetForObject(String deltaCotext, String batchContext) {
        HashMap<String, Object> internalObject = new HashMap<>(8);
        internalObject.put("objectname", this.getFullyQualifiedName());
        if (deltaCotext != null) {
            internalObject.put("deltacontext", deltaCotext);
        }
        internalObject.put("filter", filter);
        if (batchContext != null) {
            internalObject.put("batchcontext", batchContext);
        }
        return internalObject;
    }

    /**
     * <p>
     * Adds a 'list' of records to the record set maintained by the object... updates all the records parent accordingly
     * </p>
     *
     * @param newRecords
     *            The new record to be added ..
     */
    public void addRecords(List<SDKObjectRecord> newRecords) {
        // A null list is ignored; all records are appended first, then each is classified and
        // parented in list order.
        if (newRecords != null) {
            this.records.addAll(newRecords);
            this.classifyRecordsAndUpdateWithParent(newRecords, this);
        }
    }

    /**
     * <p>
     * Removes a record from the internal records array
     * </p>
     *
     * @param record
     *            The record to be removed from the array
     */
    public void removeRecord(SDKObjectRecord record) {
        // A null record is ignored. List.remove drops only the first equal element; the record is
        // then removed from its action's bucket and its parent is set to null.
        if (record != null) {
            this.records.remove(record);
            this.unclassifyRecordAndUpdateWithParent(record, null);
        }
    }

    /**
     * <p>
     * Removes all the records from the object
     * </p>
     */
    public void removeAllRecords() {
        // Unclassifying runs while the list still holds the records and clearing comes after; in
        // the reverse order the loop would see an empty list and leave the buckets and parent
        // links in place.
        this.unclassifyRecordsAndUpdateWithParent(this.records, null);
        this.records.clear();
    }

    // MARK: - Syncability Check
    private static void assertMode(SDKObjectMode mode) throws OfflineObjectsException {

        // Only Offline is accepted; startSync treats a failure as an error, while
        // isSyncPermittedNow turns it into false.
        if (mode != SDKObjectMode.Offline) {

            throw new OfflineObjectsException(2905, "OfflineObjectsError", "Sync Mode error");
        }
    }

    @Override
    public boolean isSyncPermittedNow() {
        // Any assertMode failure becomes false; no error is logged or rethrown.
        boolean isPermitted = true;
        try {
            assertMode(this.mode);
        } catch (OfflineObjectsException error) {
            isPermitted = false;
        }
        return isPermitted;
    }

    // MARK: - ISyncableObject Protocol Properties and Methods

    @Override
    public SyncLevel getSyncLevel() {
        // Always Object level for this class.
        return SyncLevel.Object;
    }

    @Override
    public String getEndPointURLString() throws OfflineObjectsException {
        // Read from the metadata set at construction.
        return metadata.getEndpointURL();
    }

    @Override
    public String version() throws OfflineObjectsException {
        // Metadata is null when the object was built without auto-fetch; the error names this
        // object. A metadata version of null is returned as null, and the request builders then
        // omit the version header.
        if (metadata == null) {
            throw new OfflineObjectsException(2464, "OfflineObjectsError", String.format("%s: %s", "Object Service version cannot be null/empty", name));
        }
        return metadata.getVersion();
    }

    public String getName() { return this.name; }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public void prepareForSession() {

        // Each session starts from an empty in-memory record set, with the old records unparented
        // and removed from their buckets.
        this.removeAllRecords();
    }

    @Override
    public void onObjectsUpload(List<SDKObject> uploadedObjects, UploadResponseMetadata uploadResponseMetadata) {

         /**
         * After the server issues a response to a uploadRequest, the response is
         * again de-composed based on the object it belongs to; the record set
         * is replaced with the records of the uploaded object.
         **/

        this.populateCurrentSDKObject(uploadedObjects);
    }

    @Override
    public HashMap<String, Object> createUploadRequest(SyncBatch currentBatch, UploadBatchParams uploadBatchParams, Map<String, Object> syncOptions) throws OfflineObjectsException {
        // The returned map always has areThereChangesToUpload; url, requestHeader, requestBody and
        // queryParams are present only when it is true.
        HashMap<String, Object> uploadRequest = new HashMap<>(8);

        IUploadRequestBuilder uploadRequestBuilder = UploadRequestBuilderFactory.getUploadRequestFactory(this, currentBatch, uploadBatchParams);
        // Any batch number other than the default one never short-circuits and always gets a full
        // request.
        if (uploadBatchParams.getUploadBatchNumber() == Constants.DEFAULT_BATCH_NUMBER.intValue()
                && !uploadRequestBuilder.areThereRecordsToUpload()) {
            // First batch with nothing pending: no request is sent.
            uploadRequest.put("areThereChangesToUpload", false);
            SyncLogger.getSharedInstance().logInfo("[SDKObject:createUploadRequest]", "No pending changes found to upload in object: " + getFullyQualifiedName());
            return uploadRequest;
        }
        // The endpoint URL comes from metadata.
        uploadRequest.put("url", this.getEndPointURLString());
        Map requestHeaderMap = new HashMap<>(4);
        // The method-override header asks the server to treat the request as an upload; the
        // version header is added only when the metadata version is non-null.
        requestHeaderMap.put("X-Http-Method-Override", "UPLOAD");
        String objectVersion = this.version();
        if (objectVersion != null) {
            requestHeaderMap.put("X-Kony-API-Version", objectVersion);
        }
        uploadRequest.put("requestHeader", requestHeaderMap);
        uploadRequest.put("requestBody", uploadRequestBuilder.getUploadRequestJson());
        // Query params come only from the session's uploadRequestQueryParams option, as built by
        // buildUploadQueryParams.
        uploadRequest.put("queryParams", buildUploadQueryParams(syncOptions));
        uploadRequest.put("areThereChangesToUpload", true);
        return uploadRequest;
    }

    /**
     * Reads syncOptions.syncOptions.uploadRequestQueryParams and passes it with a new empty map to
     * SyncUtils.mergeDictionaries, then returns that map. Missing nested options or a non-Map
     * value give an empty map. Example: {syncOptions={uploadRequestQueryParams={a=1}}} sends a=1.
     */
    public HashMap<String, String> buildUploadQueryParams(Map<String, Object> syncOptions) {
        HashMap<String, String> queryParamMap = new HashMap<>();
        Map syncSessionOptions = (Map) syncOptions.get("syncOptions");
        if(syncSessionOptions != null && syncSessionOptions.get("uploadRequestQueryParams") != null && syncSessionOptions.get("uploadRequestQueryParams") instanceof Map) {
            Map objectSpecifiedQueryParams = (Map)syncSessionOptions.get("uploadRequestQueryParams");
            SyncUtils.mergeDictionaries(objectSpecifiedQueryParams, queryParamMap);
        }
        return queryParamMap;
    }

    /**
     * Uses only the first uploaded object: this object's records are replaced by its records, and
     * its primary-key maps are added to this object's set while existing maps stay. A null or
     * empty list changes nothing. Re-added records get this object as parent.
     */
    private void populateCurrentSDKObject(List<SDKObject> uploadedObjects) {

        if(uploadedObjects != null && uploadedObjects.size() > 0) {

            SDKObject updatedObject = uploadedObjects.get(0);
            this.removeAllRecords();
            this.addRecords(updatedObject.records);

            for(Map<String, Object> update : updatedObject.setOfPrimaryKeyValuePairs) {
                addPrimaryKeyValuePairToSet(update);
            }
        }

        // any other objects in the list are ignored
    }

    // MARK: Util Methods...

    private void classifyRecordAndUpdateWithParent(SDKObjectRecord record, SDKObject parent) {
        // Records with an action outside the five bucketed ones stay in the records list but get
        // no parent and no bucket.
        if (this.includeRecordFromCalssification(record)) {
            updateRecordWithParent(record, parent);
            this.classifiedRecordsWithAction.get(record.getAction()).add(record);
        }
    }

    /**
     * Compares action codes against the five bucketed actions: update, create, partialupdate,
     * delete and read.
     */
    private boolean includeRecordFromCalssification(SDKObjectRecord record) {
        return record.getAction().getActionCode() == SDKObjectRecordAction.update.getActionCode() ||
                record.getAction().getActionCode() == SDKObjectRecordAction.create.getActionCode() ||
                record.getAction().getActionCode() == SDKObjectRecordAction.partialupdate.getActionCode() ||
                record.getAction().getActionCode() == SDKObjectRecordAction.delete.getActionCode() ||
                record.getAction().getActionCode() == SDKObjectRecordAction.read.getActionCode();
    }

    /**
     * Classifies each record in list order with the same parent.
     */
    private void classifyRecordsAndUpdateWithParent(List<SDKObjectRecord> records, SDKObject parent) {
        for (SDKObjectRecord record : records) {
            this.classifyRecordAndUpdateWithParent(record, parent);
        }
    }

    /**
     * The record's parent is cleared to null, and one matching entry is removed from its action's
     * bucket.
     */
    private void unclassifyRecordAndUpdateWithParent(SDKObjectRecord record, SDKObject parent) {
        if (this.includeRecordFromCalssification(record)) {
            updateRecordWithParent(record, null);
            this.classifiedRecordsWithAction.get(record.getAction()).remove(record);
        }
    }

    /**
     * Unclassifies each record in list order; the list itself is not changed.
     */
    private void unclassifyRecordsAndUpdateWithParent(List<SDKObjectRecord> records, SDKObject parent) {
        for (SDKObjectRecord record : records) {
            this.unclassifyRecordAndUpdateWithParent(record, parent);
        }
    }

    /**
     * Sets the record's back-reference to its owning object, or clears it when parent is null.
     */
    private static void updateRecordWithParent(SDKObjectRecord record, SDKObject parent) {
        record.setParentObject(parent);
    }

    /**
     * Called by replaceCurrentRecordsWithRecords before addRecords, which sets the same parent
     * again during classification.
     */
    private static void updateRecordsWithParent(List<SDKObjectRecord> records, SDKObject parent) {
        for (SDKObjectRecord record : records) {
            updateRecordWithParent(record, parent);
        }
    }

    // MARK: Classification
    private Map<SDKObjectRecordAction, List<SDKObjectRecord>> classifiedRecordsWithAction;

    /**
     * Read-only live view of one bucket for any of the five bucketed actions; it follows later
     * adds and removals.
     */
    public List<SDKObjectRecord> getRecordsWithAction(SDKObjectRecordAction action) {
        return Collections.unmodifiableList(this.classifiedRecordsWithAction.get(action));
    }

    /**
     * The map is read-only, but the lists it returns are the live mutable buckets.
     */
    public Map<SDKObjectRecordAction, List<SDKObjectRecord>> getClassifiedRecordsWithAction() {
        return Collections.unmodifiableMap(this.classifiedRecordsWithAction);
    }

    // MARK: - Offline Capabilities Protocol Methods & Properties

    @Override
    public ArrayList<SDKObject> objectsToUpload(SyncBatch currentBatch, UploadBatchParams uploadBatchParams) throws OfflineObjectsException {
        // Wraps this object in a one-element list and lets the database helper gather pending
        // changes for the given batch params.
        SDKObject currentObject = SDKObject.this;
        return KSSyncDatabaseHelper.getDeltaChangesToUpload(new ArrayList<SDKObject>() {{add(currentObject);}}, uploadBatchParams);
    }

    @Override
    public List<SDKObject> getObjectsToPersist() {
        // A fixed one-element list; callers cannot add to it.
        return Collections.singletonList(this);
    }

    @Override
    public void persistDownloadChangesWithDeltaContext(SyncContext syncContext) throws OfflineObjectsException {
        // Parsed download objects are written first and the delta context second, so the stored
        // context only moves on after the data write returns without throwing.
        KSSyncDatabaseHelper.persistChangesOfObjectsAndDeltaContext(sdkObjectsForUploadAndDownload);
        persistDeltaContext(syncContext);
    }

    @Override
    public void persistUpdatesFromUploadResponse() throws OfflineObjectsException {
        // Writes upload-response results for this object alone.
        KSSyncDatabaseHelper.persistUploadResponseForObjects(getObjectsToPersist());
    }

    @Override
    public HashMap<String, Object> createDownloadRequest(Map<String, Object> syncOptions) throws OfflineObjectsException {
        // The filter is read from the session options before the query params and the delta
        // context are built, since both read the filter field.
        SyncLogger.getSharedInstance().logTrace(TAG + " : createDownloadRequest for Object", "Start.");
        try {
            setFilter((Map)syncOptions.get("syncOptions"));
            Map<String, String> queryParams = buildDownloadRequestQueryParams(syncOptions);
            String deltaContextStr = null;
            // Batches after the first resume from the caller's batch_context option, and a missing
            // one is an error; batch 1 or no batch number reads the stored delta context. Example:
            // downloadBatchNumber 3 with batch_context present sends that value verbatim as the
            // body. A non-Integer batch number throws ClassCastException, which the catch below
            // wraps.
            if (syncOptions.containsKey("downloadBatchNumber") && ((Integer) syncOptions.get("downloadBatchNumber")) > 1) {
                if(syncOptions.containsKey("batch_context")) {
                    deltaContextStr = String.valueOf(syncOptions.get("batch_context"));
                } else {
                    throw new OfflineObjectsException(2404, "OfflineObjectsError", String.format("%s: %s",
                            "No delta context found while creating download request for the given object service",
                            this.getFullyQualifiedName()));
                }
            } else {
                List<HashMap<String, Object>> deltaContext = this.getDeltaContext();
                deltaContextStr = buildDownloadRequestBodyParam(deltaContext);
            }
            String objectVersion = this.version();

            // url, queryParams and requestBody are always set, the body possibly empty;
            // requestHeader is set only when a version exists.
            HashMap<String, Object> downloadRequest = new HashMap<>(8);

            if (objectVersion != null) {
                HashMap<String, String> requestHeaders = new HashMap<String, String>() {{
                    put("X-Kony-API-Version", objectVersion);
                }};

                downloadRequest.put("requestHeader", requestHeaders);
            }
            downloadRequest.put("url", this.getEndPointURLString());
            downloadRequest.put("queryParams", queryParams);
            downloadRequest.put("requestBody", deltaContextStr);

            return downloadRequest;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError("SDKObject : createDownloadRequest", "Error in building download request: " + error.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer",
                            "Error in building download request: " + error.getMessage()), error);
        }
    }

    /**
     * Overwrites the filter only when the key is present; otherwise a filter from an earlier
     * session stays unless clearObjectsToPersist has reset it.
     */
    private void setFilter(Map<String, Object> options) {
        if (options != null && options.containsKey("filter")) {
            String filterStr = String.valueOf(options.get("filter"));
            SyncLogger.getSharedInstance().logInfo(TAG + " : setFilter", "Setting filter : " + filterStr);
            filter = filterStr;
        }
    }

    /**
     * Builds params in order $filter, $batchsize, caller-supplied params, then $expand from
     * metadata operations; a non-empty expand value is put last and so replaces any caller $expand
     * key. Example: filter "Status eq 1" and downloadBatchSize 500 give {$filter=Status eq 1,
     * $batchsize=500}.
     */
    private Map<String, String> buildDownloadRequestQueryParams(Map<String, Object> syncOptions) {
        HashMap<String, String> queryParamMap = new HashMap<>(8);
        Map syncSessionOptions = (Map) syncOptions.get("syncOptions");
        if (!CommonUtils.isNullOrEmptyString(filter)) {
            queryParamMap.put("$filter", filter);
        }
        if (syncSessionOptions != null && syncSessionOptions.containsKey("downloadBatchSize")) {
            String batchSizeStr = String.valueOf(syncSessionOptions.get("downloadBatchSize"));
            SyncLogger.getSharedInstance().logInfo(TAG + " : setBatchSize", "Setting batch size : " + batchSizeStr);
            queryParamMap.put("$batchsize", batchSizeStr);
        }
        if (syncSessionOptions != null && syncSessionOptions.get("downloadRequestQueryParams") != null && syncSessionOptions.get("downloadRequestQueryParams") instanceof Map) {
            Map objectSpecifiedQueryParams = (Map)syncSessionOptions.get("downloadRequestQueryParams");
            SyncUtils.mergeDictionaries(objectSpecifiedQueryParams, queryParamMap);
        }
        String dollarExpandValue = CommonUtils.getDollarExpandValueFromObjectOperations(metadata.getOperations());
        if (!CommonUtils.isNullOrEmptyString(dollarExpandValue)) {
            queryParamMap.put("$expand", dollarExpandValue);
        }

        return queryParamMap;
    }

    @Override
    public String buildDownloadRequestBodyParam(List<HashMap<String, Object>> objectsDeltaContextAndBatchContext) {
        String deltaContextString = "";
        if (objectsDeltaContextAndBatchContext != null && objectsDeltaContextAndBatchContext.size() > 0 ) {
            Map<String, Object> objects = new HashMap<>(32);
            for(int i = 0; i<objectsDeltaContextAndBatchContext.size(); i++) {
                Map<String, Object> deltaContext = new HashMap<>(2);
                if(objectsDeltaContextAndBatchContext.get(i).get("batchcontext") != null) {
                    deltaContext.put("bc", new JsonParser().parse(
                            String.valueOf(objectsDeltaContextAndBatchContext.get(i).get("batchcontext"))).getAsJsonObject());
                } else {
                    deltaContext.put("delta", (String)objectsDeltaContextAndBatchContext.get(i).get("deltacontext"));
                }
                // Keyed by object name, so when two rows share a name the later row wins.
                objects.put(String.valueOf(objectsDeltaContextAndBatchContext.get(i).get("objectname")), deltaContext);
            }
            Map<String, Object> deltaContextWrapper = new HashMap<>(2);
            deltaContextWrapper.put("objs", objects);
            Map<String, Object> contextObjectWrapper = new HashMap<>(2);
            contextObjectWrapper.put("delta_context", deltaContextWrapper);

            // HTML escaping is turned off so characters such as < > = and & stay literal in the
            // body instead of becoming unicode escapes.
            deltaContextString = new GsonBuilder().disableHtmlEscaping().create().toJson(contextObjectWrapper);
        }
        return deltaContextString;
    }

    @Override
    public HashMap<String, Object> parseDownloadResponse(String downloadResponse, SyncBatch currentBatch) throws OfflineObjectsException {
        // A null response returns null. Otherwise Gson binds the JSON to ObjectDownloadResponse
        // and the utility turns it into a map for this object name, service and batch.
        HashMap<String, Object> responseMap = null;
        if(downloadResponse != null) {
            Gson gson = new Gson();
            ObjectDownloadResponse objectDownloadResponse = gson.fromJson(downloadResponse, ObjectDownloadResponse.class);
            responseMap = RequestResponseUtils.responseObjectsDictionaryFromDownloadResponseObj(objectDownloadResponse, name, objectServiceName, currentBatch);
        }
        if(responseMap != null && responseMap.containsKey("dataObjects")) {
            // The dataObjects list is kept for persistDownloadChangesWithDeltaContext.
            sdkObjectsForUploadAndDownload = (List<SDKObject>)responseMap.get("dataObjects");
            // When this object was set not to reconcile, each downloaded object is set to false as
            // well; otherwise they keep whatever value they have.
            if(!isDownloadReconciliationRequired()) {
                for(int i = sdkObjectsForUploadAndDownload.size() -1 ; i>=0; i--) {
                    sdkObjectsForUploadAndDownload.get(i).setDownloadReconciliationRequired(false);
                }
            }
        }
        return responseMap;
    }

    @Override
    public HashMap<String, Object> parseUploadResponse(String responseString) throws OfflineObjectsException {
        // Parsing is delegated entirely; this object's state is not changed.
        return RequestResponseUtils.uploadResponseObjectsDictionaryFromJSONString(responseString);
    }

    private List<SDKObjectRecord> fetchRecordsFromDB() throws OfflineObjectsException {

        // Runs the read query that SQLQueryCreator builds for this object through the
        // upload-records helper.
        return KSSyncDatabaseHelper.getRecordsForQueryToUpload(SQLQueryCreator.getReadQueryForObject(this));
    }

    /**
     * The current records are unclassified and cleared before the new ones are added; newRecords
     * must be a list other than this.records, since removeAllRecords empties that list first.
     */
    private void replaceCurrentRecordsWithRecords(List<SDKObjectRecord> newRecords) {

        this.removeAllRecords();
        updateRecordsWithParent(newRecords, this);
        this.addRecords(newRecords);
    }


    // MARK: - Subscribers

    private LinkedHashSet<ISyncListener> listeners; // The Subscribers to this object
    /**
     * A single slot; see subscribeForSyncProgressEvents for how it is set.
     */
    private ISyncProgressEventListener syncProgressEventListner;
    /**
     * Passed to every progress notification made through syncProgressEventNotification.
     */
    private ExecutorService syncProgressEventNotifier;


    @Override
    public boolean subscribeForSyncSessionUpdates(ISyncListener listener) {

        // Returns false when the listener is already subscribed.
        synchronized (this.listeners) {
            return this.listeners.add(listener);
        }
    }

    @Override
    public boolean unsubscribeForSyncSessionUpdates(ISyncListener listener) {

        // Returns false when the listener was not subscribed.
        synchronized (this.listeners) {
            return this.listeners.remove(listener);
        }
    }

    @Override
    public void subscribeForSyncProgressEvents(ISyncProgressEventListener syncProgressEventListener){
        // The first listener wins; a call while one is set does nothing, so
        // unsubscribeForSyncProgressEvents must come first to replace it.
        if (this.syncProgressEventListner == null) {
            this.syncProgressEventListner = syncProgressEventListener;
        }
    }

    @Override
    public void unsubscribeForSyncProgressEvents(){
        // Clears the single progress-listener slot, after which
        // areThereAnyListenersForSyncProgressEvents returns false.
        this.syncProgressEventListner = null;

    }

    // Remove all observers
    @Override
    public boolean unsubscribeAllSyncSessionUpdates() {

        // Always returns true, even when the set was already empty.
        synchronized (this.listeners) {
            this.listeners.clear();
            return true;
        }
    }

    /**
     * Called by sync engine to trigger sync progress events for object based sync progress listener subscribers.
     * @param notifyingObject   : object which needs to be notified.
     * @param syncSessionPhase  : sync session phase
     * @param phaseStatus       : phase status
     * @param syncProgress      : sync progress map
     */
    @Override
    public void syncProgressEventNotification(ISyncableObject notifyingObject, final SyncSessionPhase syncSessionPhase, final SyncSessionState phaseStatus, final HashMap<String, Object> syncProgress) {
        // Passes the listener as it is at call time, possibly null, together with this object's
        // single-thread executor.
        SyncUtils.sendSyncProgressEventNotification(notifyingObject, syncProgressEventListner, syncSessionPhase, phaseStatus, syncProgress, syncProgressEventNotifier);
    }

    /**
     * Whether there are listeners to the sync progress events for a particular object
     */
    @Override
    public boolean areThereAnyListenersForSyncProgressEvents() {
        // True only while the single progress-listener slot is filled.
        return syncProgressEventListner != null;
    }

    @Override
    public HashMap<String, Object> createRecordsInDatabase(SDKObjectRecord sdkObjectRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : createRecordsInDatabase", "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : createRecordsInDatabase", "Creating records for object " + name + " with options " + options);
        long performanceStartTime = System.currentTimeMillis();
        HashMap<String, Object> returnedPK = null;
        try {
            // ORM errors are logged and rethrown as they are; runtime failures are wrapped with
            // the cause kept.
            KSBaseORMManager ormManager = KSORMManagerFactory.getORMManager(SDKObjectRecordAction.create);
            Object resultObject = ormManager.perform(sdkObjectRecord, options);
            returnedPK = (HashMap<String, Object>)resultObject;
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : createRecordsInDatabase" , "Failed to create records in database with error: " + error.toString());
            throw error;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : createRecordsInDatabase" , "Failed to create records in database with error: " + error.toString());
            throw new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            "Error while creating records in db"), error);
        }
        //Convert Numeric value to Boolean if treatBooleanFieldValueAsNumeric option is not set
        if (!SyncEngine.getTreatBooleanFieldValuesAsNumeric()) {
            // The single result map is wrapped in a list so the list converter can be reused, then
            // taken back out with its boolean columns as true or false.
            List listOfRecords = new ArrayList<>();
            listOfRecords.add(returnedPK);
            returnedPK = (HashMap<String, Object>)convertNumericValueToBoolForRecordsWithBooleanFieldsFromDB(listOfRecords).get(0);
        }
        // Timing is logged only when the create succeeds.
        SyncLogger.getSharedInstance().logPerformance("Create records Succeeded", KNYPerformanceUtils.getElapsedTimeSince(performanceStartTime));
        return returnedPK;
    }

    @Override
    public List<HashMap<String, Object>> readRecordsFromDatabaseWithOptions(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : readRecordsFromDatabaseWithOptions", "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : readRecordsFromDatabaseWithOptions", "Reading records from db");
        long performanceStartTime = System.currentTimeMillis();
        List<HashMap<String, Object>> records = null;
        try {
            KSBaseORMManager ormManager = KSORMManagerFactory.getORMManager(SDKObjectRecordAction.read);
            if (options == null) {
                options = new HashMap<String, Object>(4);
            }
            options.put("metadata", metadata);
            Object resultObject = ormManager.perform(null, options);
            records = (List<HashMap<String, Object>>)resultObject;
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : readRecordsFromDatabaseWithOptions", "Failed to read records from database with error: " + error.toString());
            throw error;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : readRecordsFromDatabaseWithOptions", "Failed to read records from database with error: " + error.toString());
            throw new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            "Error while reading records from DB"), error);
        }
        if (records != null) {
            if (!SyncEngine.getTreatBooleanFieldValuesAsNumeric()) {
                records = convertNumericValueToBoolForRecordsWithBooleanFieldsFromDB(records);
            }
            SyncLogger.getSharedInstance().logInfo(TAG + " : readRecordsFromDatabaseWithOptions", "Number of records fetched: " +records.size());
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG + " : readRecordsFromDatabaseWithOptions", "No records returned... either there are no records in local database for Object or some error occurred");
        }
        SyncLogger.getSharedInstance().logPerformance("Fetching records Succeeded", KNYPerformanceUtils.getElapsedTimeSince(performanceStartTime));
        return records;
    }

    @Override
    public int updateRecordsInDatabase(SDKObjectRecord sdkObjectRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : updateRecordsInDatabase", "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : updateRecordsInDatabase", "Updating records for object " + name + " with options " + options);
        long performanceStartTime = System.currentTimeMillis();
        int numOfRecordsImpacted = 0;
        try {
            KSBaseORMManager ormManager = KSORMManagerFactory.getORMManager(SDKObjectRecordAction.update);
            options.put("metadata", metadata);
            Object resultObject = ormManager.perform(sdkObjectRecord, options);
            numOfRecordsImpacted = (int)resultObject;
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : updateRecordsInDatabase", "Failed to update records in database with error: " + error.toString());
            throw error;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : updateRecordsInDatabase", "Failed to update records in database with error: " + error.toString());
            throw new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            "Error while updating records"), error);
        }
        SyncLogger.getSharedInstance().logPerformance("Updating records Succeeded", KNYPerformanceUtils.getElapsedTimeSince(performanceStartTime));
        return numOfRecordsImpacted;
    }

    @Override
    public Boolean deleteRecordsInDatabase(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : deleteRecordsInDatabase", "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " :deleteRecordsInDatabase", "Deleting records for object " + name + " with options ");
        long performanceStartTime = System.currentTimeMillis();
        boolean databaseDeleteSuccess = false;
        try {
            HashMap<String, Object> primaryKeyAndValue = new HashMap<>(0);
            SDKObjectRecord recordToDelete = new SDKObjectRecord(primaryKeyAndValue, this);
            recordToDelete.setAction(SDKObjectRecordAction.delete);
            options.put("metadata", metadata);
            KSBaseORMManager ormManager = KSORMManagerFactory.getORMManager(SDKObjectRecordAction.delete);
            Object resultObject = ormManager.perform(recordToDelete, options);
            databaseDeleteSuccess = (boolean)resultObject;
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : deleteRecordsInDatabase", "Failed to delete records in database with error: " + error.toString());
            throw error;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : deleteRecordsInDatabase", "Failed to delete records in database with error: " + error.toString());
            throw new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            "Error while deleting records"), error);
        }
        SyncLogger.getSharedInstance().logPerformance("Deleting records Succeeded", KNYPerformanceUtils.getElapsedTimeSince(performanceStartTime));
        return databaseDeleteSuccess;
    }

    @Override
    public void clearObjectsToPersist() {
        filter = "";
        sdkObjectsForUploadAndDownload = null;
        setDownloadReconciliationRequired(true);
        classifiedRecordsWithAction.get(SDKObjectRecordAction.create).clear();
        classifiedRecordsWithAction.get(SDKObjectRecordAction.delete).clear();
        classifiedRecordsWithAction.get(SDKObjectRecordAction.partialupdate).clear();
        classifiedRecordsWithAction.get(SDKObjectRecordAction.update).clear();
        classifiedRecordsWithAction.get(SDKObjectRecordAction.read).clear();
        records.clear();
    }

    /**
     * Main uses the bare fully qualified name; other types append an underscore and the
     * upper-cased enum name, and the result is wrapped in square brackets for SQL. Example:
     * sales.Order with History gives [sales.Order_HISTORY].
     */
    public String getTableNameForTableType(TableType tableType) {
        SyncLogger.getSharedInstance().logDebug(TAG, "Getting table name for object " + name + " with table type " + tableType);
        String tableName = getFullyQualifiedName();
        if (tableType != TableType.Main) {
            tableName = tableName + "_" + tableType.name().toUpperCase();
        }
        SyncLogger.getSharedInstance().logDebug(TAG, " fully qualified tablename "+tableName);

        return "[" + tableName + "]";
    }

    public ObjectMetadata getMetadata() {
        return this.metadata;
    }

    @Override
    public ArrayList<String> getObjectNames() {
        // A new one-element list on each call, holding the fully qualified name.
        return new ArrayList<String>() {{add(getFullyQualifiedName());}};
    }

    /**
     * rollback object with given options.
     */
    public boolean rollback(Map<String, Object> options) throws  OfflineObjectsException {
        // The caller's options are treated as the primary-key map and nested under primaryKeys
        // with metadata for validation; null options leave primaryKeys absent. Returns true
        // whenever no exception escapes, whether or not the validator accepted the keys.
        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback", "Rollback on Object : " + name + " Start.");
        try {
            ArrayList<KNYPreparedStatement> preparedStatemets = null;
            Map<String, Object> userOptions = new HashMap<>(4);
            if (options != null) {
                userOptions.put("primaryKeys", options);
            }
            userOptions.put("metadata", metadata);
            boolean isValidOption = OptionsHelper.arePrimaryKeysValid(userOptions);
            if (isValidOption) {
                // The statements run as one transaction, and this object's upload-cache entry is
                // removed only after that transaction returns.
                preparedStatemets = KSSyncDatabaseHelper.buildPreparedStatementsForRollbackForObject(this, options);
                KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatemets);
                UploadCacheManager.getSharedInstance().remove(getFullyQualifiedName());
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : rollback", "Rollback on Object : " + name + " failed with error: " + error.getMessage());
            throw error;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : rollback", "Rollback on Object : " + name + " failed with error: " + error.getMessage());
            throw new OfflineObjectsException(2330, "OfflineObjectsError",
                    String.format("%s: %s",
                            "An error occurred while trying to perform rollback", name), error);
        }
        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback", "Rollback on Object : " + name + " is successful.");
        return true;
    }

    public void getBinary(Map<String, Object> options, final IBinaryDownloadCallbacks callback) throws OfflineObjectsException {
        // The log line tolerates null options and prints null for the missing column name and
        // keys.
        String logMessage = "Download Binary on: " +  getName() + " for columnName: " + (options != null ? options.get("columnName") : "null")
                + " with primary keys: " + (options != null ? String.valueOf(options.get("primaryKeys")) : "null");

        SyncLogger.getSharedInstance().logTrace(TAG, logMessage + ": Start");

        // A new BinaryManager is made per call and gets this object's metadata; the result arrives
        // through the callback.
        BinaryManager binaryManager = new BinaryManager();
        binaryManager.getBinary(options, callback, metadata);
    }

    public HashMap<String, Object> getBinaryStatus(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "getBinaryStatus : Start");
        // A new BinaryManager per call; nothing is kept between calls.
        BinaryManager binaryManager = new BinaryManager();
        HashMap<String, Object> result = binaryManager.getBinaryStatus(options,  metadata);
        return result;
    }

    /**
     * options must be a non-null modifiable map since metadata is put into it first. Statements
     * run only when validation is skipped or the primary keys are valid; either way it logs
     * success and returns true unless an exception is thrown.
     */
    public boolean markForUploadInDatabase(Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : markForUpload", "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : markForUpload", "markForUpload records for object " + name + " with options " + options);

        ArrayList<KNYPreparedStatement> queryList = new ArrayList<>();
        options.put("metadata", metadata);

        //1. Validate options
        if (OptionsHelper.skipValidation(options) || OptionsHelper.arePrimaryKeysSentInOptionsValid(options)) {

            //2. add insert prepared statements of Markforupload query to the list of prepared statements to be executed
            queryList.addAll(MarkForUploadUtils.getPreparedStatementToMarkForUpload(options, TableType.History));

            //3. Execute the prepared statements as transaction.
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(queryList);
        }
        SyncLogger.getSharedInstance().logInfo(TAG + " : markForUpload", "markForUpload on Object : " + name + " is successful.");
        return true;
    }

    /**
     * returns the records present in the deferred records database table.
     *
     * @throws OfflineObjectsException
     */
    public List<HashMap<String, Object>> getDifferedRecordsFromDatabase() throws OfflineObjectsException {
        // Selects deferred records over this object's primary-key columns; a null result is
        // returned as null after an info log, not as an empty list.
        SyncLogger.getSharedInstance().logTrace(TAG + " : getDifferedRecordsFromDatabase", "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : getDifferedRecordsFromDatabase", "Reading records from db");
        List<HashMap<String, Object>> records = null;
        long performanceStartTime = System.currentTimeMillis();
        Map<String, Object> userOptions = new HashMap<>();
        try {
            userOptions.put("metadata", metadata);
            records = KSSyncDatabaseHelper.executeSelectPreparedStatement(MarkForUploadUtils
                    .getSelectPreparedStatementForDeferredRecords(userOptions, metadata.getPrimaryKey().getPrimaryKeyNamesList()));
            if (records != null) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : getDifferedRecordsFromDatabase", "Number of records fetched: " + records.size());
            } else {
                SyncLogger.getSharedInstance().logInfo(TAG + " : getDifferedRecordsFromDatabase", "No records returned... either there are no records in local database for Object or some error occurred");
            }

        } catch (OfflineObjectsException error) {
            // Known errors are rethrown as they are; runtime failures are wrapped with the cause
            // kept.
            SyncLogger.getSharedInstance().logError(TAG + " : getDifferedRecordsFromDatabase", "Failed to read records from database with error: " + error.toString());
            throw error;
        } catch (RuntimeException error) {
            SyncLogger.getSharedInstance().logError(TAG + " : getDifferedRecordsFromDatabase", "Failed to read records from database with error: " + error.toString());
            throw new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            "Error while reading records from DB"), error);
        }
        SyncLogger.getSharedInstance().logPerformance("Fetching records Succeeded", KNYPerformanceUtils.getElapsedTimeSince(performanceStartTime));
        return records;
    }

    public boolean clearData(Map<String, Object> options) throws OfflineObjectsException {
        // Null or empty options clear the whole object and then run VACUUM. Non-empty options get
        // metadata added and, when the keys are valid, the record must exist in the main table or
        // else the original table, or an exception is thrown before anything is deleted.
        SyncLogger.getSharedInstance().logInfo(TAG + " : clearData", "clearData on Object : " + name + " Start.");
        Map<String, Object> userOptions = options;

        if(!CommonUtils.isNullOrEmptyMap(userOptions)) {
            userOptions.put("metadata", metadata);
            if (OptionsHelper.arePrimaryKeysSentInOptionsValid(userOptions)) {
                HashMap<String, Object> record = KSSyncDatabaseHelper.getRecordByPK((Map) userOptions.get("primaryKeys"), metadata, TableType.Main);
                if(record == null) {
                    record = KSSyncDatabaseHelper.getRecordByPK((Map) userOptions.get("primaryKeys"), metadata, TableType.Original);
                }
                if(record == null) {
                    SyncLogger.getSharedInstance().logError(TAG + " : Validation for records in table", "Error in fetching record from main and original table!");
                    throw new OfflineObjectsException(2316, "OfflineObjectsError", "No records found for given primary key values.");
                }
            }
        }

        // The same options map, possibly null, decides how much the delete statements remove.
        ArrayList<KNYPreparedStatement> preparedStatements = buildPreparedStatementsToClearData(userOptions);
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatements);

        // Perform the vacuum only if call is made to clear the data of complete database
        if(CommonUtils.isNullOrEmptyMap(userOptions)) {
            // A VACUUM failure only logs a warning; the delete transaction has already returned
            // and success is still reported.
            try {
                KSSyncDatabaseHelper.executeQuery("VACUUM;");
                SyncLogger.getSharedInstance().logInfo( TAG + "clearData", "Successfully executed vacuum on DB.");
            } catch (OfflineObjectsException e) {
                SyncLogger.getSharedInstance().logWarning( TAG + "clearData", "Failed to execute vacuum command due to exception : " + e.getLocalizedMessage());
            }
        }
        SyncLogger.getSharedInstance().logInfo(TAG + " : clearData", "clearData on object : " + name + " is successful.");
        return true;
    }

    /**
     * Delegates statement building to the database helper with this object's fully qualified name
     * and the given options.
     */
    private ArrayList<KNYPreparedStatement> buildPreparedStatementsToClearData(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsToClearData","Building prepared statements to clear data in Object: " + name);
        ArrayList<KNYPreparedStatement> preparedStatementArrayList;
        preparedStatementArrayList = KSSyncDatabaseHelper.buildPreparedStatementsToClearDataInObject(getFullyQualifiedName(), options);
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsToClearData","Building prepared statements to clear data in Object: " + name + " is successful.");
        return preparedStatementArrayList;
    }

    /**
     * Helper method to convert 0 and 1 to false and true where field's type is boolean when treatBooleanFieldValueAsNumeric option is false.
     */
    private List<HashMap<String, Object>> convertNumericValueToBoolForRecordsWithBooleanFieldsFromDB(List<HashMap<String, Object>> records) {
        for (HashMap<String, Object> record : records) {
            for (Map.Entry<String, Object> recordEntry : record.entrySet()) {
                ObjectAttribute attribut = metadata.getAttributes().get(recordEntry.getKey());
                if (attribut != null && attribut.getDataType().equals(ObjectAttributeDataType.BOOLEAN)) {
                    Object numericValue = recordEntry.getValue();
                    if (numericValue != null) {
                        boolean booleanValue = numericValue.equals(1) ? true : false;
                        // Replacing the value of an existing key while iterating entrySet is not a
                        // structural change, so the loop does not throw
                        // ConcurrentModificationException.
                        record.put(recordEntry.getKey(), booleanValue);
                    }
                }
            }
        }
        return records;
    }
}
