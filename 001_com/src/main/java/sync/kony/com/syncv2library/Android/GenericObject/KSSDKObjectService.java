/*
 * Connects one named offline object service to the sync engine. It resolves the service's metadata
 * from the setup context, checks the sync options, builds upload and download requests, and writes
 * their results and delta contexts to the database. Instances are cached per service name and
 * obtained through getInstanceByName, which needs setup to have registered metadata for that name.
 * During a session the engine calls createUploadRequest or createDownloadRequest, then the
 * matching parse and persist methods. Between those calls the current batch's objects and the
 * active filter map stay in fields until clearObjectsToPersist resets them. Rollback and clearData
 * each run their prepared statements as one database transaction and also drop upload cache data.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectMode;
import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Capabilities.IOfflineCapabilities;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectServiceDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheSqlQueryGenerator;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;
import sync.kony.com.syncv2library.Android.Utils.Factory.UploadRequestBuilderFactory;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class KSSDKObjectService implements ISyncableObject, IOfflineCapabilities {

    // cached objects(ObjectServices) are kept in this map
    private static final HashMap<String, KSSDKObjectService> sdkObjectServicesMap = new HashMap<String, KSSDKObjectService>(32);

    private final String TAG = KSSDKObjectService.class.getName();
    private final String name;
    private RootMetadataObject metadata;
    private KSSyncMetaInfo metaInfo;
    /**
     * Short object names, filled in the same order as fullyQualifiedNamesForObjects by
     * populateObjectNames. getDollarExpandValueForAllObjectsInObjectService pairs the two lists by
     * index, so they must stay aligned.
     */
    private ArrayList<String> objectNames;
    private ArrayList<String> fullyQualifiedNamesForObjects;//Ex: tp.bp
    /**
     * Per-object filter strings keyed by short object name. setFilter replaces the map from
     * syncOptions and clearObjectsToPersist resets it to an empty map; delta-context lookups and
     * the download body both read it.
     */
    private Map<String, Object> filter = new HashMap<>(32);
    /**
     * Single-thread executor passed to SyncUtils for progress notifications; a single-thread
     * executor runs its tasks one at a time in submission order.
     */
    private ExecutorService syncProgressEventNotifier;
    private ISyncProgressEventListener syncProgressEventListner;
    /**
     * Starts true, may be set from the downloadReconciliationRequired option in startSync, and
     * goes back to true in clearObjectsToPersist. parseDownloadResponse copies a false value onto
     * every downloaded object.
     */
    private boolean isDownloadReconciliationRequired = true;
    /**
     * Set to Offline in the constructor and not changed anywhere else in this class, so startSync
     * takes its Offline branch.
     */
    private SDKObjectMode mode;
    /**
     * Holds the objects of whichever step ran last: the uploaded batch from onObjectsUpload or the
     * downloaded objects from parseDownloadResponse. The persist methods read it and
     * clearObjectsToPersist sets it to null.
     */
    private List<SDKObject> sdkObjectsForUploadAndDownload;
    private KSOperationType operationType;

    /**
     * A null or empty name is rejected with error 2401 before any metadata lookup. initialize then
     * throws 2405 if setup holds no metadata for the name, so construction succeeds only after
     * setup has loaded this service.
     */
    private KSSDKObjectService(String name) throws OfflineObjectsException {

        if (CommonUtils.isNullOrEmptyString(name)) {
            SyncLogger.getSharedInstance().logError(TAG,"Object service name is null or empty");
            throw new OfflineObjectsException(2401, "OfflineObjectsError", "Cannot create Offline Object Service with name as null or empty string");
        }

        this.name = name;
        mode = SDKObjectMode.Offline;
        initialize();
    }

    /**
     * Lookup and creation happen under the class lock, so two threads asking for the same name get
     * the same instance. If the constructor throws, put is never reached and the map is unchanged,
     * so a later call tries creation again.
     */
    public static KSSDKObjectService getInstanceByName(String name) throws OfflineObjectsException {
        synchronized (KSSDKObjectService.class) {
            SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getInstance]", "Get an instance of KSSDKObjectService");

            if (sdkObjectServicesMap.get(name) == null) {
                sdkObjectServicesMap.put(name, new KSSDKObjectService(name));
            }

            return sdkObjectServicesMap.get(name);
        }
    }

    /**
     * Empties the cache, so the next getInstanceByName builds fresh instances that read metadata
     * again.
     */
    public static void clearObjectServiceMap() {
        sdkObjectServicesMap.clear();
    }

    private void initialize() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:initialize]", "Initializing KSSDKObjectService...");
        // Metadata comes from the setup context keyed by service name; a missing entry means setup
        // has nothing for this service.
        metadata = SetupManager.getSharedInstance().getSetupContext().get(name);

        if (metadata == null) {
            SyncLogger.getSharedInstance().logError("[KSSDKObjectService:initialize]", "Metadata not found for object service: " + name);
            throw new OfflineObjectsException(2405, "OfflineObjectsError", String.format("%s: %s", "Invalid object service name", "Metadata not found for object service: " + name));
        }
        // The list must exist before populateObjectNames runs, because that method appends fully
        // qualified names to it while building the short-name list.
        fullyQualifiedNamesForObjects = new ArrayList<>(32);
        objectNames = populateObjectNames();
        metaInfo = new KSSyncMetaInfo(name);
        doInitialization();
    }

    private void doInitialization() {
        initQueues();
        initListeners();
    }

    private void initQueues() {
        // Each instance creates its own executor; since instances are cached by name, each service
        // name gets one executor.
        syncProgressEventNotifier = Executors.newSingleThreadExecutor();
    }

    private void initListeners() {
        syncProgressEventListner = null;
    }

    /**
     * Get the fully qualified names of the SDKObjects
     */
    private ArrayList<String> populateObjectNames() {
        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:populateObjectNames]", "Get the fully qualified names of the SDKObjects");
        // Walks namespaces, then the objects in each, in map order. LinkedHashMap keeps insertion
        // order, so both name lists follow the metadata order. Null namespaces, maps or objects
        // are skipped and add to neither list, which keeps the two lists the same length.
        final ArrayList<String> objectties = new ArrayList<String>(32);
        if (metadata != null) {
            LinkedHashMap<String, NamespaceMetadata> namespaceMetadata = metadata.getNamespaceMetadataDictionary();
            if (null != namespaceMetadata) {
                for (NamespaceMetadata namespace : namespaceMetadata.values()) {
                    if (null != namespace) {
                        LinkedHashMap<String, ObjectMetadata> objectMetadata = namespace.getObjectMetadataDictionary();
                        if (null != objectMetadata) {
                            // The loop variable shadows the metadata field, so inside this loop
                            // metadata means the current object's metadata.
                            for (ObjectMetadata metadata : objectMetadata.values()) {
                                if (metadata != null) {
                                    objectties.add(metadata.getName());
                                    // Populate array with fully qualified
                                    // object names (Ex: tp.bp) to consider in offline operations
                                    fullyQualifiedNamesForObjects.add(metadata.getFullyQualifiedName());
                                }
                            }
                        }
                    }
                }
            }
        }
        SyncLogger.getSharedInstance().logDebug("[KSSDKObjectService:populateObjectNames]", objectties.toString());
        return objectties;
    }


    /**
     * Read by the engine; it reflects the last option value until clearObjectsToPersist resets it
     * to true.
     */
    public boolean isDownloadReconciliationRequired() {
        return isDownloadReconciliationRequired;
    }

    private void setDownloadReconciliationRequired(Boolean downloadReconciliationRequired) {
        isDownloadReconciliationRequired = downloadReconciliationRequired;
    }

    /**
     * In this method check if downloadReconciliationRequired is passed as an option. if yes then
     * set the value of flag downloadReconciliationRequired in object
     *
     * @param options
     */
    private void checkAndSetIfDownloadReconciliationRequired(Map<String, Object> options) {
        // Boolean.valueOf on the string form is true only for "true" in any letter case. A Boolean
        // true or the string "TRUE" sets true; "yes" or 1 sets false. A missing key leaves the
        // current flag as it was.
        Object obj = options.get("downloadReconciliationRequired");
        if (obj != null) {
            setDownloadReconciliationRequired(Boolean.valueOf(obj.toString()));
        }
    }

    /**
     * Get all the sdkObjects
     */
    private List<SDKObject> getAllObjects() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getAllObjects]", "Get all the sdkObjects");
        // A new SDKObject is built for each short name on every call; no instances are reused
        // between calls.
        final List<SDKObject> sdks = new ArrayList<SDKObject>(32);
        for (String object : objectNames) {
            sdks.add(new SDKObject(object));
        }
        return sdks;
    }


    /**
     * Get the SDKObject by name
     */
    public SDKObject getObjectByName(String objName) throws OfflineObjectsException {
        // Delegates with an empty id.
        return getObjectByName(objName, "");
    }

    public String getName() {
        return name;
    }
    /**
     * Get the SDKObject by name and id
     */
    private SDKObject getObjectByName(String objName, String id) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getObjectByName]", "Initialize a SDKObject for the object " + name );
        return new SDKObject(name, objName, id, true);
    }

    @Override
    public String getObjectServiceName() {
        return name;
    }

    @Override
    public void startSync(Map<String, Object> options, ICompletionHandler completionHandler, SyncProgressCallback callback) {

        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getObjectByName]","Starting Sync Session for Object Service : " +name);
        // OfflineObjectsExceptions from validation, the mode check or the engine call are not
        // thrown to the caller. They are logged and passed to completionHandler with status -1 and
        // the service name.
        try {
            if (mode == SDKObjectMode.Offline) {
                // Validation runs first, so a bad filter or policy stops the sync before the
                // reconciliation flag changes or a session starts. validateOptions also writes
                // preserveBatchContext into options, which the engine then receives.
                validateOptions(options);
                checkAndSetIfDownloadReconciliationRequired(options);
                SyncLogger.getSharedInstance().logInfo("[KSSDKObjectService:startSync]",
                        "Starting sync operation for object service: " + name);
                SyncEngine.getSharedInstance().startSyncSessionForObject(options, this, completionHandler, callback);
            } else {
                // Reached only when mode is not Offline; the error goes to the handler as 2905.
                throw new OfflineObjectsException(2905, "OfflineObjectsError", "Sync Mode error");
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getSharedInstance().logError("[KSSDKObjectService:startSync]",
                    "Sync failed with error: " + error.getMessage());
            SyncLogger.getSharedInstance().logError("[KSSDKObjectService:startSync]",
                    "Stack trace: " + Log.getStackTraceString(error));
            HashMap<String, Object> errorDetails = new HashMap<>(32);
            errorDetails.put("status", -1);
            errorDetails.put("objectServiceName", name);
            completionHandler.completion(errorDetails, error);
        }

    }

    @Override
    public boolean cancelSync() throws OfflineObjectsException {
        // Returns the engine's result for this service unchanged.
        return SyncEngine.getSharedInstance().cancelSyncSessionForObject(this);
    }

    /**
     * Validate the options that user has passed for Sync
     *
     * @param options
     * @throws OfflineObjectsException
     */
    private void validateOptions(Map<String, Object> options) throws OfflineObjectsException {
        // OfflineObjectsExceptions from the checks are logged and rethrown as they are. Any other
        // runtime exception is logged and wrapped as error 2460 with the original as its cause.
        try {
            validateFilters(options);
            OptionsHelper.validateSyncConfigPolicy(options);
            OptionsHelper.isValidBoolTypeOption(options, "downloadReconciliationRequired");
        } catch (OfflineObjectsException ex) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: " + ex.getMessage());
            throw ex;
        } catch (RuntimeException ex) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: " + ex.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer", ex.getMessage()), ex);
        }
        // Check for batchContext
        options.put("preserveBatchContext", OptionsHelper.validateAndGetValueForBactchContext(options));
    }

    /**
     * Validate the filters passed as options
     *
     * @param options
     * @throws OfflineObjectsException
     */
    private void validateFilters(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : validateFilters", "Start.");

        // A null options map, or one without a top-level filter key, passes. This check reads
        // options.filter, while setFilter later reads the filter under syncOptions.
        if (options != null && options.containsKey("filter")) {

            // The instanceof test runs first, so the cast is reached only for a Map. A null value
            // also fails instanceof and is rejected with 2472, as is an empty map.
            if (!(options.get("filter") instanceof Map) || ((Map<String, Object>) options.get("filter")).isEmpty()) {
                SyncLogger.getSharedInstance().logError(TAG + " : validateFilters",
                        "Filters sent are either null/empty or of a unexpected datatype.");
                throw new OfflineObjectsException(2472, "OfflineObjectsError", "Filters applied to the current sync operation are invalid");
            }

            Map<String, Object> filters = (Map<String, Object>) options.get("filter");

            for (Map.Entry<String, Object> entry : filters.entrySet()) {

                // A key may be either the short name or the fully qualified name of an object in
                // this service. Example: for object bp in namespace tp, both "bp" and "tp.bp"
                // pass, while "xy" fails with 2472.
                if (!objectNames.contains(entry.getKey()) && !fullyQualifiedNamesForObjects.contains(entry.getKey())) {
                    String errorMsg = entry.getKey() + " sent in filter options doesn't" + " belong to ObjectService " + this.name;
                    SyncLogger.getSharedInstance().logError(TAG + " : validateFilters", errorMsg);
                    throw new OfflineObjectsException(2472, "OfflineObjectsError",
                            String.format("%s: %s", "Filters applied to the current sync operation are invalid", errorMsg));
                }

                Object value = entry.getValue();
                // Only non-empty String values pass. A number, a map, null or "" falls through to
                // the 2472 error below.
                if (value instanceof String && !CommonUtils.isNullOrEmptyString(String.valueOf(value))) {
                    continue;
                }

                String errorMessage = "Filter sent for object " + entry.getKey() + " is either null/empty string or not a String.";
                SyncLogger.getSharedInstance().logError(TAG + " : validateFilters", errorMessage);
                throw new OfflineObjectsException(2472, "OfflineObjectsError",
                        String.format("%s: %s", "Filters applied to the current sync operation are invalid", errorMessage));
            }
        }

        SyncLogger.getSharedInstance().logInfo(TAG + " : validateFilters", "Filters sent in the options are valid.");
    }

    // ISyncableObject contract
    @Override
    public void subscribeForSyncProgressEvents(ISyncProgressEventListener syncProgressEventListener) {
        // Only one listener is kept; subscribing again replaces the previous one.
        this.syncProgressEventListner = syncProgressEventListener;
    }

    @Override
    public void unsubscribeForSyncProgressEvents() {
        this.syncProgressEventListner = null;
    }

    @Override
    public void syncProgressEventNotification(ISyncableObject syncableObject, SyncSessionPhase phase, SyncSessionState state,
                                              HashMap<String, Object> result) {
        // Passes the current listener, which may be null, together with this instance's
        // single-thread executor to SyncUtils.
        SyncUtils.sendSyncProgressEventNotification(syncableObject, syncProgressEventListner, phase, state, result, syncProgressEventNotifier);
    }

    @Override
    public boolean areThereAnyListenersForSyncProgressEvents() {
        return (syncProgressEventListner != null);
    }

    @Override
    public boolean isSyncPermittedNow() {
        // No condition is checked; every call returns true.
        return true;
    }

    /**
     * Intentionally empty: this class does no setup before a session, and per-session state is
     * reset in clearObjectsToPersist instead.
     */
    @Override
    public void prepareForSession() {
    }


    @Override
    public ArrayList<SDKObject> objectsToUpload(SyncBatch stats, UploadBatchParams uploadBatchParams) throws OfflineObjectsException {
        // SDKObject creation is timed on its own and the time is stored in stats. Only then does
        // the database helper collect the delta changes for the batch described by
        // uploadBatchParams.
        SyncLogger.getSharedInstance().logPerformance("UploadSDKObjectCreate", "Started");
        long timeSDKObjectCreation = System.currentTimeMillis();
        List<SDKObject> sdkObjects = getAllObjects();
        timeSDKObjectCreation = KNYPerformanceUtils.getElapsedTime(timeSDKObjectCreation);
        StatsUtils.setSDKObjectCreationTimeForGivenStats(stats, timeSDKObjectCreation);
        SyncLogger.getSharedInstance().logPerformance("UploadSDKObjectCreate", timeSDKObjectCreation + " ms");
        return KSSyncDatabaseHelper.getDeltaChangesToUpload(sdkObjects, uploadBatchParams);
    }

    /**
     * Keeps the objects of the current upload so that they can be persisted later
     *
     * @param sdkObjects             the objects which are uploaded
     * @param uploadResponseMetadata metadata of the upload response
     */
    @Override
    public void onObjectsUpload(List<SDKObject> sdkObjects, UploadResponseMetadata uploadResponseMetadata) {
        // Keeps the list reference as given for persistUpdatesFromUploadResponse to write later;
        // the response metadata is not stored.
        sdkObjectsForUploadAndDownload = sdkObjects;
    }

    @Override
    public HashMap<String, Object> createUploadRequest(SyncBatch stats, UploadBatchParams uploadBatchParams, Map<String, Object> options) throws OfflineObjectsException {
        HashMap<String, Object> uploadRequest = new HashMap<>(32);
        // The builder is made for this service and batch; its record check decides whether a full
        // request is built at all.
        IUploadRequestBuilder uploadRequestBuilder = UploadRequestBuilderFactory.getUploadRequestFactory(this,
                stats, uploadBatchParams);
        // The early exit applies only to the default batch number. When that batch has no records,
        // the returned map holds only areThereChangesToUpload set to false, with no url, body or
        // headers. Any other batch number always builds a full request.
        if (uploadBatchParams.getUploadBatchNumber() == Constants.DEFAULT_BATCH_NUMBER.intValue() && !uploadRequestBuilder.areThereRecordsToUpload()) {
            uploadRequest.put("areThereChangesToUpload", false);
            SyncLogger.getSharedInstance().logInfo("[KSSDKObjectService:createUploadRequest]",
                    "No pending changes found to upload in object service: " + name);
            return uploadRequest;
        }
        uploadRequest.put("url", getEndPointURLString());
        Map<String, String> requestHeader = new HashMap<>(4);
        // The method-override header marks the request as an upload. The API version header is
        // added only when version() returns non-null, and version() itself throws 2464 if the
        // service is missing from the services context.
        requestHeader.put("X-Http-Method-Override", "UPLOAD");
        String ver = version();
        if (ver != null) {
            requestHeader.put("X-Kony-API-Version", ver);
        }
        uploadRequest.put("requestBody", uploadRequestBuilder.getUploadRequestJson());
        uploadRequest.put("requestHeader", requestHeader);
        // Query parameters come only from syncOptions.uploadRequestQueryParams; options itself
        // must not be null here.
        uploadRequest.put("queryParams", buildUploadRequestQueryParams(options));
        uploadRequest.put("areThereChangesToUpload", true);
        return uploadRequest;
    }

    public HashMap<String, String> buildUploadRequestQueryParams(Map<String, Object> options) {
        HashMap<String, String> queryParamsMap = new HashMap<>();
        // Without a syncOptions map, or when uploadRequestQueryParams is absent or not a Map, the
        // result is an empty map. The user map is treated as String to String when merged.
        Map<String, Object> syncOptions = (Map<String, Object>) options.get("syncOptions");
        if (syncOptions != null && syncOptions.get("uploadRequestQueryParams") != null
                && syncOptions.get("uploadRequestQueryParams") instanceof Map) {
            SyncUtils.mergeDictionaries((Map<String,String>)syncOptions.get("uploadRequestQueryParams"), queryParamsMap);
        }
        return queryParamsMap;
    }

    @Override
    public KSOperationType getOperationType() {
        // Null until the engine calls setOperationType.
        return operationType;
    }

    @Override
    public void setOperationType(KSOperationType operationType) {
        this.operationType = operationType;
    }

    @Override
    public SyncLevel getSyncLevel() {
        // Marks this syncable as working at the object-service level rather than on a single
        // object.
        return SyncLevel.ObjectService;
    }

    /**
     * returns end point url of object service
     *
     * @return
     * @throws OfflineObjectsException
     */
    @Override
    public String getEndPointURLString() throws OfflineObjectsException {
        String url;
        // Reads the url entry for this service from the services list context and returns whatever
        // is stored there, or null when the entry has no url key.
        Map<String, String> object = SetupManager.getSharedInstance().getObjectServicesListContext().get(name);
        url = object.get("url");
        return url;
    }

    /**
     * This method fetches the version of the given object service from the object services list context
     *
     * @return String: version of a given object service
     * @throws OfflineObjectsException
     */
    @Override
    public String version() throws OfflineObjectsException {
        String version;
        HashMap<String, Map<String, String>> context = SetupManager.getSharedInstance().getObjectServicesListContext();
        // A null context or an unknown service name is reported as 2464. An entry with no version
        // key returns null, and the request builders then send no version header.
        if (context == null || !context.containsKey(name)) {
            throw new OfflineObjectsException(2464, "OfflineObjectsError",
                    String.format("%s: %s", "Object Service version cannot be null/empty", name));
        }
        Map<String, String> objectServiceDetails = context.get(name);
        version = objectServiceDetails.get("version");
        return version;
    }

    @Override
    public String getFullyQualifiedName() {
        // The service name is also used as its fully qualified name; clearUploadCacheOnRollBack
        // uses it as an upload cache key.
        return name;
    }

    @Override
    public ArrayList<String> getObjectNames() {
        // Returns fully qualified names such as tp.bp, not short names. It hands out the internal
        // list, so a caller that changes the list changes this instance.
        return fullyQualifiedNamesForObjects;
    }

    public KSSyncMetaInfo getMetaInfo() {
        return metaInfo;
    }

    @Override
    public List<SDKObject> getObjectsToPersist() {
        // Null until an upload or download step stores objects, and null again after
        // clearObjectsToPersist.
        return sdkObjectsForUploadAndDownload;
    }

    @Override
    public void clearObjectsToPersist() {
        // Resets per-session state: the filter map is emptied, the stored objects are released and
        // reconciliation goes back to true, so options from one sync do not carry into the next.
        filter = new HashMap<>(32);
        sdkObjectsForUploadAndDownload = null;
        setDownloadReconciliationRequired(true);
    }


    @Override
    public HashMap<String, Object> parseUploadResponse(String uploadResponse) throws OfflineObjectsException {
        // Turning the raw JSON string into the result map is left entirely to
        // RequestResponseUtils.
        return RequestResponseUtils.uploadResponseObjectsDictionaryFromJSONString(uploadResponse);
    }

    @Override
    public void persistUpdatesFromUploadResponse() throws OfflineObjectsException {
        // Writes whatever list the field holds at the time of the call, which is the upload batch
        // when this follows onObjectsUpload.
        KSSyncDatabaseHelper.persistUploadResponseForObjects(sdkObjectsForUploadAndDownload);
    }


    /**
     * Checks for the deltaContext, If deltaContext is null and batchContext flag is true,
     * Fetch the deltaContext for the given object names from db and persist the deltaContext
     *
     * @param syncContext
     */
    @Override
    public void persistDeltaContext(SyncContext syncContext) throws OfflineObjectsException {

        HashMap<String, Object> deltaContextMap;

        //parse the response contexts of the sync context for each object
        List<Map<String, Object>> responseContexts = DeltaContextUtils.parseResponseContextIntoListForObjects(syncContext);

        // With no response contexts nothing is written, not even the stored contexts.
        if (responseContexts == null || responseContexts.isEmpty()) {
            return;
        }

        List<Map<String, Object>> deltaContextList = new ArrayList<>(32);
        HashMap<String, String> entry;
        //persists the delta context coming with response after the successfull download
        for (int i = 0; i < responseContexts.size(); i++) {
            // objectname holds the fully qualified name; the filter map is looked up by the short
            // name derived from it.
            String objectFullyQualifiedName = String.valueOf(responseContexts.get(i).get("objectname"));
            String deltaContext = (String) responseContexts.get(i).get("deltacontext");

            // When the server sent no delta context but the session keeps batch context, the delta
            // context already stored for this object and filter is read from the database, so the
            // entry written back keeps it. Example: a response for tp.bp with batchcontext set and
            // no deltacontext, with filter "a eq 1" for bp, looks up objectname tp.bp with filter
            // "a eq 1".
            if (deltaContext == null && syncContext.getBatchContextFlag()) {
                entry = new HashMap<>(4);
                entry.put("objectname", objectFullyQualifiedName);
                if (filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectFullyQualifiedName)) != null) {
                    entry.put("filter", String.valueOf(filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectFullyQualifiedName))));
                } else {
                    entry.put("filter", "");
                }
                try {
                    // Only the first result is read. A null result leaves deltaContext null, and
                    // prepareDeltaContextSetForObject then leaves that key out.
                    List<HashMap<String, Object>> deltaContexts = DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(Collections.singletonList(entry));

                    if (deltaContexts != null) {
                        deltaContext = (String) deltaContexts.get(0).get("deltacontext");
                    }
                } catch (OfflineObjectsException ex) {
                    SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext", "Error in fetching delta context: " + ex.getMessage());
                    throw ex;
                } catch (RuntimeException ex) {
                    SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext", "Error in fetching delta context: " + ex.getMessage());
                    throw new OfflineObjectsException(2460, "OfflineObjectsError",
                            String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching delta context: " + ex.getMessage()), ex);
                }
            }


            // The batch context from the response is stored next to the delta context. Each object
            // gets one map, and all maps are written together in one call after the loop.
            deltaContextMap = prepareDeltaContextSetForObject(objectFullyQualifiedName, deltaContext, (String) responseContexts.get(i).get("batchcontext"));
            deltaContextList.add(deltaContextMap);
        }

        DeltaContextUtils.setDeltaContextsForObjectNames(deltaContextList);
        SyncLogger.getSharedInstance().logInfo(TAG + " : persistDeltaContext", "Delta Context is persisted for objectService " + name);
    }

    /**
     * Null delta or batch contexts are left out of the map rather than stored as null. filter is
     * always present, as "" when the object has none. Example: tp.bp with delta d1, no batch
     * context and no filter gives objectname tp.bp, deltacontext d1 and filter "".
     */
    private HashMap<String, Object> prepareDeltaContextSetForObject(String objectName, String deltaContext, String batchContext) {
        HashMap<String, Object> deltaContextMap = new HashMap<>(8);
        deltaContextMap.put("objectname", objectName);
        if (deltaContext != null) deltaContextMap.put("deltacontext", deltaContext);
        if (batchContext != null) deltaContextMap.put("batchcontext", batchContext);
        Object filterValue = filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectName));
        deltaContextMap.put("filter", filterValue == null ? "" : String.valueOf(filterValue));
        return deltaContextMap;
    }

    public List<SDKObject> objectToPersist() {
        // Returns the same list as getObjectsToPersist.
        return sdkObjectsForUploadAndDownload;
    }

    @Override
    public void persistDownloadChangesWithDeltaContext(SyncContext syncContext) throws OfflineObjectsException {
        // Object changes are written before the delta contexts. Both depend on earlier state: the
        // objects come from parseDownloadResponse and the filter from createDownloadRequest.
        KSSyncDatabaseHelper.persistChangesOfObjectsAndDeltaContext(sdkObjectsForUploadAndDownload);
        persistDeltaContext(syncContext);
    }

    @Override
    public List<HashMap<String, Object>> getDeltaContext() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getDeltaContext", "Start.");

        try {
            // Each fully qualified object name is paired with its current filter, so the filter
            // must be set before this runs. Runtime failures are wrapped as 2460.
            ArrayList<HashMap<String, String>> objectNamePlusFilterList = getListOfObjectNameAndFilters();
            return DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(objectNamePlusFilterList);
        } catch (OfflineObjectsException ex) {
            SyncLogger.getSharedInstance().logError(TAG + " : getDeltaContext", "Error in fetching delta context: " + ex.getMessage());
            throw ex;
        } catch (RuntimeException ex) {
            SyncLogger.getSharedInstance().logError(TAG + " : getDeltaContext", "Error in fetching delta context: " + ex.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching delta context: " + ex.getMessage()), ex);
        }
    }


    private Map<String, String> getDollarExpandValueForAllObjectsInObjectService() throws OfflineObjectsException {
        Map<String, String> objectsWithExpand = new HashMap<>(32);
        int index = 0;
        for (String object : objectNames) {
            // Relies on both lists having the same order and length, which populateObjectNames
            // ensures by adding to them together.
            String fullyQualifiedName = fullyQualifiedNamesForObjects.get(index++);
            String namespaceName;
            // The namespace is the text before the last occurrence of the short name, less one
            // separator character. Example: tp.bp with object bp gives index 3 and namespace tp; a
            // bare bp gives index 0 and an empty namespace.
            int dotPosition = fullyQualifiedName.lastIndexOf(object);
            if (dotPosition > 0)
                namespaceName = fullyQualifiedName.substring(0, dotPosition - 1);
            else
                namespaceName = "";

            ObjectMetadata objectMetadata = SetupManager.getSharedInstance().objectMetadataForSDKObjectName(name, object, namespaceName);

            // Only objects whose operations yield a non-empty $expand value get an entry, keyed by
            // fully qualified name.
            String dollarExpand = CommonUtils.getDollarExpandValueFromObjectOperations(objectMetadata.getOperations());
            if (!CommonUtils.isNullOrEmptyString(dollarExpand)) {
                objectsWithExpand.put(fullyQualifiedName, dollarExpand);
            }
        }

        return objectsWithExpand;
    }

    private ArrayList<HashMap<String, String>> getListOfObjectNameAndFilters() {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getListOfObjectNameAndFilters", "Start.");

        ArrayList<HashMap<String, String>> objectNamePlusFilterList = new ArrayList<HashMap<String, String>>(32);
        for (String objectName : fullyQualifiedNamesForObjects) {
            HashMap<String, String> temp = new HashMap<String, String>(32);
            // String.valueOf turns any non-null filter value into text, and objects without a
            // filter get "". Example: filter {bp: "a eq 1"} with names tp.bp and tp.cp gives
            // [{tp.bp, a eq 1}, {tp.cp, ""}].
            String filter = this.filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectName)) == null ? "" : String.valueOf(this.filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectName)));
            temp.put("objectname", objectName);
            temp.put("filter", filter);
            objectNamePlusFilterList.add(temp);
        }
        return objectNamePlusFilterList;
    }


    @Override
    public HashMap<String, Object> createDownloadRequest(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : createDownloadRequest for Object Service", "Start.");

        HashMap<String, Object> downloadRequestData = new HashMap<>(8);

        try {

            // The filter must be set first, because getDeltaContext and
            // buildDownloadRequestBodyParam both read the filter field.
            setFilter(options);
            HashMap<String, String> queryParams = buildDownloadRequestQueryParams(options);
            String downloadRequestBody;
            // For batch numbers above 1 the body is the batch_context option as text, with no
            // delta contexts. The value is cast to Integer, so a number of another type fails the
            // cast and is wrapped as 2460. Batch 1, or no batch number, takes the delta-context
            // path.
            if(options.containsKey("downloadBatchNumber") && ((Integer) options.get("downloadBatchNumber") > 1)){
                //We send only the bc(batchcontext) in the request
                if(!options.containsKey("batch_context")){
                    throw new OfflineObjectsException(2404, "OfflineObjectsError", String.format("%s: %s", "No delta context found while creating download request for the given object service", name));
                }
                downloadRequestBody = String.valueOf(options.get("batch_context"));
            }else{
                //For default download, we send dc in the request
                List<HashMap<String, Object>> deltaContext = getDeltaContext();
                downloadRequestBody = buildDownloadRequestBodyParam(deltaContext);
            }

            String ver = version();
            if (ver != null) {
                final String version = ver;
                // The header map is built only when a version exists, so a null version means the
                // request has no requestHeader key at all.
                Map<String, String> requestHeader = new HashMap<String, String>() {
                    {
                        put("X-Kony-API-Version", version);
                    }
                };

                downloadRequestData.put("requestHeader", requestHeader);
            }
            downloadRequestData.put("url", getEndPointURLString());
            downloadRequestData.put("requestBody", downloadRequestBody);
            downloadRequestData.put("queryParams", queryParams);

        } catch (RuntimeException ex) {
            // Only runtime exceptions are wrapped as 2460 here. OfflineObjectsExceptions,
            // including 2404 and 2464, go to the caller unchanged.
            SyncLogger.getSharedInstance().logError(TAG + " : createDownloadRequest", "Error in building download request: " + ex.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in building download request." + ex.getMessage()), ex);
        }

        return downloadRequestData;
    }

    private HashMap<String, String> buildDownloadRequestQueryParams(Map<String, Object> options) {
        HashMap<String, String> queryParams = new HashMap<>(4);
        Map<String, Object> syncOptions = (Map<String, Object>) options.get("syncOptions");
        // offline=true is always sent. $batchsize is added only when syncOptions has
        // downloadBatchSize, as its String.valueOf text, so 500 becomes "500".
        queryParams.put("offline", "true");
        if (syncOptions != null && syncOptions.containsKey("downloadBatchSize")) {
            setBatchSize(String.valueOf(syncOptions.get("downloadBatchSize")), queryParams);
        }
        if (syncOptions != null && syncOptions.get("downloadRequestQueryParams") != null
                && syncOptions.get("downloadRequestQueryParams") instanceof Map) {
            // User parameters are merged after the defaults are in place.
            SyncUtils.mergeDictionaries((Map<String,String>)syncOptions.get("downloadRequestQueryParams"), queryParams);
        }


        return queryParams;
    }

    private void setFilter(Map<String, Object> options) {
        // Without syncOptions the filter field keeps its previous value, which is an empty map
        // after clearObjectsToPersist.
        if (!options.containsKey("syncOptions")) {
            return;
        }

        SyncLogger.getSharedInstance().logTrace(TAG + " : setFilter", "Start.");

        Map<String, Object> syncOptions = (Map<String, Object>) options.get("syncOptions");
        if (syncOptions != null && syncOptions.containsKey("filter")) {
            // The filter map is taken from options by reference. A value that is not a Map fails
            // the cast, and createDownloadRequest wraps that as 2460.
            Map<String, Object> filterMap = (Map<String, Object>) syncOptions.get("filter");
            SyncLogger.getSharedInstance().logDebug(TAG + " : setFilter", "Setting filter : " + filterMap.toString());
            filter = filterMap;
        }

    }

    private void setBatchSize(String batchSize, HashMap<String, String> queryParams) {
        SyncLogger.getSharedInstance().logInfo(TAG + " : setBatchSize", "Setting batch size : " + batchSize);
        queryParams.put("$batchsize", batchSize);
    }

    @Override
    public String buildDownloadRequestBodyParam(List<HashMap<String, Object>> deltaContext) throws OfflineObjectsException {
        // objs maps short object names to their context entries. Delta contexts go in first; OData
        // options are then added to existing entries or to new ones.
        Map<String, Map<String, Object>> objs = new HashMap<>(32);
        Map<String, String> objectsWithExpand = getDollarExpandValueForAllObjectsInObjectService();

        String contextString;
        String currentObjName = null; //check for object name for which curobject(current object) tag is required in download request
        if (deltaContext != null && !deltaContext.isEmpty()) {

            for(int i=0; i< deltaContext.size(); i++) {

                String objectName = String.valueOf(deltaContext.get(i).get("objectname"));
                objectName = MetadataUtils.objectNameFromFullyQualifiedName(objectName);

                Map<String, Object> contextPojo = new HashMap<>(2);
                // A stored batch context takes priority over the delta context. It is parsed as a
                // JSON object under bc, and the object's fully qualified name becomes curobj;
                // otherwise the delta text goes under delta. If several entries have a batch
                // context, the last one sets curobj.
                if(deltaContext.get(i).get("batchcontext") != null ) {
                    contextString = String.valueOf(deltaContext.get(i).get("batchcontext"));
                    contextPojo.put("bc", new JsonParser().parse(contextString).getAsJsonObject());
                    currentObjName = String.valueOf(deltaContext.get(i).get("objectname"));
                }else{
                    contextPojo.put("delta", (String) deltaContext.get(i).get("deltacontext"));
                }

                objs.put(objectName, contextPojo);
            }

        }
        for (String objectName : fullyQualifiedNamesForObjects) {

            // The filter is looked up by short name, while objectsWithExpand is keyed by the fully
            // qualified name in objectName.
            String objName = MetadataUtils.objectNameFromFullyQualifiedName(objectName);

            StringBuilder oDataString = new StringBuilder("");
            // The OData string joins $filter and $expand with &. Example: filter a eq 1 and expand
            // Items give $filter=a eq 1&$expand=Items; expand alone gives $expand=Items; with
            // neither, nothing is added for that object.
            String filter = this.filter.get(objName) != null ? String.valueOf(this.filter.get(objName)) : "";
            if (!filter.isEmpty()) {
                oDataString.append("$filter").append("=").append(filter);
            }

            //Check if $expand dollar option is required
            if (objectsWithExpand.containsKey(objectName)) {
                if (oDataString.toString().isEmpty()) {
                    oDataString.append("$expand").append("=").append(objectsWithExpand.get(objectName));
                } else {
                    oDataString.append('&').append("$expand").append("=").append(objectsWithExpand.get(objectName));
                }

            }

            if(!oDataString.toString().isEmpty()) {
                if(objs.containsKey(objName)) {
                    objs.get(objName).put("odatastring", oDataString.toString());
                } else {
                    Map<String, Object> contextPojo = new HashMap<>(4);
                    contextPojo.put("odatastring", oDataString.toString());
                    objs.put(objName, contextPojo);
                }
            }
        }


        // With no delta contexts and no OData options the body is an empty string, not an empty
        // JSON object.
        if (objs.isEmpty()) {
            return "";
        }

        Map<String, Object> deltas = new HashMap<>(4);
        deltas.put("objs", objs);
        if(currentObjName != null) {
            deltas.put("curobj", currentObjName);
        }

        Map<String, Object> delta_context = new HashMap<>(4);
        delta_context.put("delta_context", deltas);

        // HTML escaping is turned off so characters such as = and & in OData strings stay literal
        // in the JSON instead of becoming unicode escapes. Resulting shape: {delta_context: {objs:
        // {bp: {delta: ..., odatastring: ...}}, curobj: tp.bp}}.
        return new GsonBuilder()
                .disableHtmlEscaping()
                .create().toJson(delta_context);
    }

    @Override
    public HashMap<String, Object> parseDownloadResponse(String downloadResponse, SyncBatch stats) throws OfflineObjectsException {
        Map<String, Object> responseObjects = null;

        // A null response returns null and leaves the stored objects as they are.
        if(downloadResponse != null) {
            ObjectServiceDownloadResponse downloadResponsePojo = new Gson().fromJson(downloadResponse, ObjectServiceDownloadResponse.class);
            //convert the download response into a dictionary
            responseObjects = RequestResponseUtils.getDownloadResponseDictionaryFromOSDownloadResponse(downloadResponsePojo, name, stats);
            if(responseObjects != null && responseObjects.containsKey("dataObjects")) {
                // dataObjects replaces the stored object list, which
                // persistDownloadChangesWithDeltaContext writes later.
                sdkObjectsForUploadAndDownload = (List<SDKObject>) responseObjects.get("dataObjects");
                //iff downloadReconciliationRequired is false, set downloadReconciliationRequired of all the sdk objects to false.
                if (!isDownloadReconciliationRequired()) {
                    // Applied after parsing, so a false option set in startSync reaches every
                    // downloaded object; when the flag is true the objects are left as built.
                    for(int i=sdkObjectsForUploadAndDownload.size()-1; i>=0; i--) {
                        sdkObjectsForUploadAndDownload.get(i).setDownloadReconciliationRequired(false);
                    }
                }
            }
        }

        // The cast needs the map from RequestResponseUtils to be a HashMap or null.
        return (HashMap<String, Object>)responseObjects;
    }

    public boolean rollback() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback", "Rollback on ObjectService : " + name + " Start.");

        try {
            // All rollback statements for every object run in one transaction. The upload cache is
            // cleared only after that succeeds, since any failure throws before the next line.
            // Runtime failures are wrapped as 2471.
            ArrayList<KNYPreparedStatement> preparedStatements = buildPreparedStatementsForRollbackForObjectService();
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatements);
            clearUploadCacheOnRollBack();
        } catch (OfflineObjectsException ex) {
            SyncLogger.getSharedInstance().logError(TAG + " : rollback", "Rollback on ObjectService : " + name + " failed with error: " + ex.getMessage());
            throw ex;
        } catch (RuntimeException ex) {
            SyncLogger.getSharedInstance().logError(TAG + " : rollback", "Rollback on ObjectService : " + name + " failed with error: " + ex.getMessage());
            throw new OfflineObjectsException(2471, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", name), ex);
        }

        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback", "Rollback on ObjectService : " + name + " is successful.");
        return true;
    }

    /**
     * Removes upload cache entries under the service name and under each fully qualified object
     * name, the same keys that getFullyQualifiedName and getObjectNames return.
     */
    private void clearUploadCacheOnRollBack() throws OfflineObjectsException {
        //Clear the UploadCache data for ObjectsService
        UploadCacheManager.getSharedInstance().remove(getFullyQualifiedName());
        //Clear the UploadCache data for all objects in ObjectsService
        for(String object: getObjectNames()) {
            UploadCacheManager.getSharedInstance().remove(object);
        }
    }

    public ArrayList<KNYPreparedStatement> buildPreparedStatementsForRollbackForObjectService() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + name);
        try {
            ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);
            List<SDKObject> sdkObjects = getAllObjects();
            for(SDKObject object: sdkObjects) {
                // The statements for all objects are gathered into one list in object order, so
                // rollback can run them as a single transaction. Runtime failures are wrapped as
                // 2330.
                preparedStatements.addAll(KSSyncDatabaseHelper.buildPreparedStatementsForRollbackForObject(object, null));
            }
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + name + " is successful.");
            return preparedStatements;
        } catch (OfflineObjectsException ex) {
            SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + name + " failed with error: " + ex.getMessage());
            throw ex;
        } catch (RuntimeException ex) {
            SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + name + " failed with error: " + ex.getMessage());
            throw new OfflineObjectsException(2330, "OfflineObjectsError", String.format("%s: %s", "Setup failed with an error", "Error in buildPreparedStatementsForRollbackForObjectService"), ex);
        }
    }

    public boolean clearData(Map<String,Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG + " : clearData", "clearData on ObjectService : " + name + " Start.");
        // Failures while building or running the clear statements reach the caller. Only a VACUUM
        // failure below is reduced to a warning, so a successful clear still returns true.
        ArrayList<KNYPreparedStatement> clearData = buildPreparedStatementsToClearData();

        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(clearData);

        try{
            // VACUUM runs after the delete transaction has finished to rebuild the SQLite file and
            // reclaim freed space; SQLite does not allow VACUUM inside an open transaction.
            KSSyncDatabaseHelper.executeQuery("VACUUM;");
            SyncLogger.getSharedInstance().logInfo(TAG + "clearData", "Successfully executed vacuum on DB.");
        }catch(OfflineObjectsException e){
            SyncLogger.getSharedInstance().logWarning(TAG + "clearData", "Failed to execute vacuum command due to exception : "+e.getLocalizedMessage());
        }
        SyncLogger.getSharedInstance().logInfo(TAG + " : clearData", "clearData on ObjectService : " + name + " is successful.");
        return true;
    }

    private ArrayList<KNYPreparedStatement> buildPreparedStatementsToClearData() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsToClearData", "Building prepared statements to clear data in ObjectService: " + name);
        ArrayList<KNYPreparedStatement> clearData = new ArrayList<>(32);

        // Statements for the object tables come first, then one delete of the upload cache rows
        // for the service name; clearData runs them all in a single transaction.
        clearData.addAll(KSSyncDatabaseHelper.buildPreparedStatementsToClearDataInObjects(fullyQualifiedNamesForObjects));
        clearData.add(UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(this.getObjectServiceName()));
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsToClearData", "Building prepared statements to clear data in ObjectService: " + name + " is successful.");
        return clearData;
    }

    /**
     * Session listeners are not stored at this level; this and the two unsubscribe methods below
     * return false without changing any state.
     */
    @Override
    public boolean subscribeForSyncSessionUpdates(ISyncListener syncListener){
        return false;
    }

    @Override
    public boolean unsubscribeAllSyncSessionUpdates() {
        return false;
    }

    @Override
    public boolean unsubscribeForSyncSessionUpdates(ISyncListener syncListener) {
        return false;
    }
}
