/*
 * Runs a sync across every object service that was set up and reports one combined result.
 * startSync checks that setup succeeded and the options are valid, then marks an application sync
 * as running in SyncEngine. applicationSyncInit resets the shared state, builds one
 * SDKObjectServiceSync per service, and starts them either all at once or one after another. Each
 * finished service is recorded by name in the success map or the error map. Once the two maps
 * together hold as many entries as there are set-up services, the completion handler releases the
 * engine flag and calls the user callback with the merged response.
 */
package sync.kony.com.syncv2library.Android.Engine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.SetupStatus;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

/**
 * This is a singletonClass for application sync.
 * This class is responsible for  performing application sync by calling sdkHelper.
 */

public final class ApplicationSyncHelper {

    private static SyncLogger log = SyncLogger.getSharedInstance();
    private final static String TAG = ApplicationSyncHelper.class.getSimpleName();

    /**
     * These are the set-up service names; the size of this set is the number of results that must
     * arrive before completion is reported.
     */
    private Set<String> objectServiceNamesList = null;
    private SyncProgressCallback konySyncProgressCallback = null;
    private ICompletionHandler konySyncCompletionHandler = null;
    private Map<String, Object> objectServicesOptions = new HashMap<>();

    /**
     * Instances are keyed by service name, and HashMap iteration order, not setup order, decides
     * which service runs first in sequence mode.
     */
    private Map<String, SDKObjectServiceSync> sdkObjectServiceInstancesMap = new HashMap<>();

    /**
     * Results are keyed by service name, so a second result for the same name replaces the first
     * and does not add to the count.
     */
    private ConcurrentHashMap<String, Object> syncErrorResponse = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Object> syncSuccessResponse = new ConcurrentHashMap<>();

    /**
     * Captured once when the singleton is built; it is used to set and release the
     * application-sync flag.
     */
    private SyncEngine syncEngineInstance = SyncEngine.getSharedInstance();

    //private constructor
    private ApplicationSyncHelper() {
    }

    /**
     * Holder idiom: INSTANCE is built when getSharedInstance first touches LazyLoader, and JVM
     * class initialization makes that creation happen once, even across threads.
     */
    private static class LazyLoader {
        private static final ApplicationSyncHelper INSTANCE = new ApplicationSyncHelper();
    }

    public static ApplicationSyncHelper getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * startSync: method to perform Sync operation on application level.
     * triggers object service level sync operations sequentially or parallel based on application sync options.
     *
     * @param applicationSyncOptions - property/value,requires values such as syncMode,objectServiceOptions to be passed as key value pair.
     * @param konySyncCallback       - used to report the result of the application sync
     * @param konySyncProgressCallback- required for reporting sync status.
     */
    public void startSync(Map<String, Object> applicationSyncOptions, SyncCallback konySyncCallback, SyncProgressCallback konySyncProgressCallback) {

        log.logTrace(TAG, "Application Sync called.");

        try {
            //check for setup succeeded
            isSetupSuccessful();

            // if sync options are null create empty map
            if (applicationSyncOptions == null) {
                // A null options map is replaced by an empty one, so validation and later lookups
                // never see null.
                applicationSyncOptions = new HashMap<>();
            }

            //validate the sync properties
            Set<String> objectServicesList = SetupManager.getSharedInstance().getSetupContext().keySet();
            // Options are checked against the names in the setup context; an
            // OfflineObjectsException thrown here goes straight to the failure callback, before
            // the engine flag is set.
            OptionsHelper.areApplicationSyncOptions(applicationSyncOptions, objectServicesList);
            log.logTrace(TAG, "Application sync options are valid.");

            // Once this flag is set, every later failure path must release it through
            // applicationSyncCompleted, which both the catch in applicationSyncInit and the
            // completion handler do.
            syncEngineInstance.checkAndSetFlagForApplicationSync();

            applicationSyncInit(applicationSyncOptions, objectServicesList, konySyncCallback, konySyncProgressCallback);

        } catch (OfflineObjectsException ex) {
            log.logError(TAG, ex.getLocalizedMessage());
            SyncMFUtils.invokeFailureCallBack(konySyncCallback, ex, TAG, "Callbacks are not provided. Application Sync failed " + ex.getLocalizedMessage());
        }
    }


    /**
     * applicationSyncInit: method to initialize application sync.
     *
     * @param applicationSyncOptions- to parse and get object service names,sync mode and corresponding object service options.
     * @param objectServicesList     - to validate and ensure we are syncing setup operated object services
     * @param konySyncCallback       - user provided completion handler callback
     * @param konySyncProgressCallback- required for reporting sync status.
     */
    private void applicationSyncInit(Map<String, Object> applicationSyncOptions, Set<String> objectServicesList, SyncCallback konySyncCallback, SyncProgressCallback konySyncProgressCallback) {

        try {

            // Clears results and instances left from an earlier run, so both counts start at zero.
            clear();

            this.konySyncProgressCallback = konySyncProgressCallback;

            this.konySyncCompletionHandler = getICompletionHandlerForApplicationStartSync(konySyncCallback);

            // Completion is judged against the size of this set, while instances come from
            // getObjectServicesListContext, so creation failures recorded in syncErrorResponse
            // still count toward the total.
            this.objectServiceNamesList = objectServicesList;

            Object objectSrvOps = applicationSyncOptions.get("objectServicesOptions");
            // Any non-map value for objectServicesOptions is treated as having no per-service
            // options.
            this.objectServicesOptions = objectSrvOps instanceof Map ? (Map<String, Object>) objectSrvOps : null;

            populateObjectServiceInstances();

            // Only a value equal to the string "parallel" selects parallel mode; any other value
            // runs the services in sequence.
            Object syncMode = applicationSyncOptions.get("syncMode");
            // whether to sync in parallel or sequence
            if (syncMode.equals("parallel")) {
                log.logDebug(TAG, "Starting Application Sync in parallel");
                startObjectServicesSyncInParallel();
            } else {//sequential
                log.logDebug(TAG, "Starting Application Sync in sequence");
                startObjectServicesSyncInSequence();
            }

        } catch (OfflineObjectsException ex) {
            // Releases the application-sync flag set in startSync, because no completion handler
            // will run for this attempt.
            syncEngineInstance.applicationSyncCompleted();
            log.logError(TAG, ex.getLocalizedMessage());
            SyncMFUtils.invokeFailureCallBack(konySyncCallback, ex, TAG, "Callbacks are not provided. Application Sync failed " + ex.getLocalizedMessage());
        }
    }

    /**
     * startObjectServicesSyncInParallel: method to perform sync operations on all object services in parallel
     */
    private void startObjectServicesSyncInParallel() {
        log.logTrace(TAG, "startObjectServicesSyncInParallel called");
        // One callback is shared by every service; each result is stored and the completion check
        // runs under the helper's monitor, so two results arriving together cannot both see a full
        // count or both miss it.
        SyncCallback konySyncCallback = new SyncCallback() {
            @Override
            public void onSuccess(Object o) {

                Map<String, Object> responseMap = (HashMap<String, Object>) o;
                String objectServiceName = (String) responseMap.get("objectServiceName");
                log.logDebug(TAG, "Sync successful for object service " + objectServiceName);
                synchronized (ApplicationSyncHelper.this) {
                    syncSuccessResponse.put(objectServiceName, responseMap);
                    validateSuccessAndFailureCountToInvokeCallback();
                }
            }

            @Override
            public void onFailure(Object o) {
                OfflineObjectsException exception = (OfflineObjectsException) o;
                // The failing service is identified by the objectServiceName entry in the
                // exception's user info.
                Map<String, String> errorMap = (HashMap<String, String>) exception.getUserInfo();
                String objectServiceName = errorMap.get("objectServiceName");
                log.logDebug(TAG, "Sync failed for object service " + objectServiceName);
                synchronized (ApplicationSyncHelper.this) {
                    syncErrorResponse.put(objectServiceName, o);
                    validateSuccessAndFailureCountToInvokeCallback();
                }
            }
        };
        // Each instance is started here in turn; completion is detected only through the shared
        // callback's count.
        for (String objSrvname : sdkObjectServiceInstancesMap.keySet()) {
            log.logDebug(TAG, "Starting sync for object service " + objSrvname);
            objectServiceStartSync(objSrvname, konySyncCallback);
        }
    }

    /**
     * startObjectServicesSyncInSequence: method to perform sync operations on all object services sequentially.
     */
    private void startObjectServicesSyncInSequence() {
        log.logTrace(TAG, "startObjectServicesSyncInSequence called");
        // The callback captures this iterator and advances it only from within, so each service
        // starts only after the previous one has reported success or failure.
        final Iterator<String> objectServiceInstancesMapIterator = sdkObjectServiceInstancesMap.keySet().iterator();
        SyncCallback konySyncCallback = new SyncCallback() {
            @Override
            public void onSuccess(Object o) {

                Map<String, Object> responseMap = (HashMap<String, Object>) o;
                String objectServiceName = (String) responseMap.get("objectServiceName");
                log.logDebug(TAG, "Sync successful for object service " + objectServiceName);
                syncSuccessResponse.put(objectServiceName, responseMap);
                if (objectServiceInstancesMapIterator.hasNext()) {
                    String objSrvName = objectServiceInstancesMapIterator.next();
                    log.logDebug(TAG, "Starting Sync for object service " + objSrvName);
                    // Passing this reuses the same callback, which carries the shared iterator on
                    // to the next service.
                    objectServiceStartSync(objSrvName, this);
                } else
                    validateSuccessAndFailureCountToInvokeCallback(); // validate and call success or failure cb
            }

            @Override
            public void onFailure(Object o) {
                OfflineObjectsException exception = (OfflineObjectsException) o;
                Map<String, String> errorMap = (HashMap<String, String>) exception.getUserInfo();
                String objectServiceName = errorMap.get("objectServiceName");
                log.logDebug(TAG, "Sync failed for object service " + objectServiceName);
                syncErrorResponse.put(objectServiceName, o);

                // A failed service does not stop the chain: both branches move on to the next
                // name, and only the last result triggers the completion check.
                if (objectServiceInstancesMapIterator.hasNext()) {
                    String objSrvName = objectServiceInstancesMapIterator.next();
                    log.logDebug(TAG, "Starting Sync for object service " + objSrvName);
                    objectServiceStartSync(objSrvName, this);
                } else
                    validateSuccessAndFailureCountToInvokeCallback(); // validate and call success or failure cb
            }
        };

        // start sync with first object service
        if (objectServiceInstancesMapIterator.hasNext()) {
            // populateObjectServiceInstances throws when no instance exists, so at least one name
            // is present here.
            String objSrvName = objectServiceInstancesMapIterator.next();
            log.logDebug(TAG, "Starting Sync for Object service " + objSrvName);
            objectServiceStartSync(objSrvName, konySyncCallback);
        }
    }

    /**
     * objectServiceStartSync: method to invoke object service sync operation in SDKObjectServiceSync helper classes
     *
     * @param objectSvcName  - object service name
     * @param konySyncCallback- callback to trigger sync operation succeeded or failed
     */
    private void objectServiceStartSync(String objectSvcName, SyncCallback konySyncCallback) {
        SDKObjectServiceSync objectServiceSync = sdkObjectServiceInstancesMap.get(objectSvcName);

        Map<String, Object> objectSrvOps = null;

        // Per-service options are looked up by service name; a service with no entry, or a run
        // with no options map at all, gets null.
        if (objectServicesOptions != null && objectServicesOptions.containsKey(objectSvcName)) {
            objectSrvOps = (Map<String, Object>) objectServicesOptions.get(objectSvcName);
        }

        objectServiceSync.startSync(objectSrvOps, konySyncCallback, konySyncProgressCallback);
    }

    /**
     * setObjectServiceResponse: method to set object service sync operation response
     *
     * @param applicationSyncStartSuccessResponse- application sync start up success response
     */
    private void setObjectServiceResponse(HashMap<String, Object> applicationSyncStartSuccessResponse) {

        // The live result maps themselves are added, each only when it has entries, so a run with
        // no failures has no failureResponse key.
        if (syncSuccessResponse.size() > 0)
            applicationSyncStartSuccessResponse.put("successResponse", syncSuccessResponse);

        if (syncErrorResponse.size() > 0)
            applicationSyncStartSuccessResponse.put("failureResponse", syncErrorResponse);

    }

    /**
     * validateSuccessAndFailureCountToInvokeCallback: method to validate and call success or failure callbacks
     */
    synchronized private void validateSuccessAndFailureCountToInvokeCallback() {

        int failureSyncCount = syncErrorResponse.size();
        int successSyncCnt = syncSuccessResponse.size();
        // Example: with three set-up services, one failing instance creation and two syncing
        // successfully gives 1 + 2 = 3, which equals the set size and fires completion.
        if ((successSyncCnt + failureSyncCount) == objectServiceNamesList.size()) {

            HashMap<String, Object> successResponse = new HashMap<>();
            setObjectServiceResponse(successResponse);

            OfflineObjectsException exception = null;
            // Any failure, including a creation failure recorded earlier, turns the result into
            // error 2460, which names the failed services.
            if (failureSyncCount == 0)
                log.logTrace(TAG, "Completed Application sync for " + sdkObjectServiceInstancesMap.keySet() + ", invoking completion handler.");
            else {
                String msg = "Application Sync failed due to failure in sync of one or more object services,[ " + syncErrorResponse.keySet() + "]. Calling Application sync completion handler.";
                log.logError(TAG, msg);
                exception = new OfflineObjectsException(2460, "OfflineObjectsError", msg);
            }

            konySyncCompletionHandler.completion(successResponse, exception);
        }
    }

    /**
     * populateObjectServiceInstances:- method to create sdkObjectServiceSync instances
     */
    private void populateObjectServiceInstances() throws OfflineObjectsException {

        Map<String, Map<String, String>> objectServiceMapContext = SetupManager.getSharedInstance().getObjectServicesListContext();

        // A service whose instance cannot be built is recorded as a failure and skipped, so the
        // rest can still sync.
        for (String objectServiceName : objectServiceMapContext.keySet()) {
            try {
                SDKObjectServiceSync sdkObjectServiceSync = new SDKObjectServiceSync(objectServiceName);
                log.logDebug(TAG, "SDKObjectService instance successfully created for objectservice " + objectServiceName);
                sdkObjectServiceInstancesMap.put(objectServiceName, sdkObjectServiceSync);
            } catch (OfflineObjectsException ex) {
                log.logError(TAG, "SDKObjectService creation failed " + ex.getMessage());
                syncErrorResponse.put(objectServiceName, ex);
            }
        }

        // The whole sync is aborted only when every creation failed, and the collected per-service
        // errors are attached as user info.
        if (sdkObjectServiceInstancesMap.size() == 0) {
            log.logError(TAG, "Application Sync failed. SDKObjectService instance creation failed for all Object Services");
            OfflineObjectsException e = new OfflineObjectsException(2460,
                    "OfflineObjectsError",
                    "Application Sync failed. SDKObjectService instance creation failed for all Object Services");

            e.setUserInfo(syncErrorResponse);

            throw e;
        }
    }

    /**
     * isSetupSuccessful: method to check setup is successful and has object services to sync
     */
    private boolean isSetupSuccessful() throws OfflineObjectsException {

        SetupStatus setupStatus = SetupManager.getSharedInstance().getSetupStatus();

        // Setup counts as successful only when no service failed and at least one succeeded, so a
        // partial setup is rejected too.
        if (!setupStatus.getFailedObjectServices().isEmpty() || setupStatus.getSuccessfulObjectServices().size() <= 0) {
            log.logError(TAG, "Setup is not performed. There are no object services to sync.");
            throw new OfflineObjectsException(2483,
                    "OfflineObjectsError",
                    "Setup is not performed. There are no object services to sync.");
        }

        log.logTrace(TAG, "Setup is successful.");
        // The return value is always true; failure is signalled only by the exception.
        return true;
    }

    /**
     * getICompletionHandlerForApplicationStartSync: method to return ICompletion handler.
     *
     * @param konySyncCallback - user callback
     */
    private ICompletionHandler getICompletionHandlerForApplicationStartSync(final SyncCallback konySyncCallback) {
        return new ICompletionHandler() {
            @Override
            public void completion(Object o, OfflineObjectsException e) {
                // The engine flag is released before the user callback runs.
                syncEngineInstance.applicationSyncCompleted();
                // Success is decided by syncErrorResponse, not by the exception argument; when the
                // map has entries, e is the 2460 exception built in
                // validateSuccessAndFailureCountToInvokeCallback.
                if (ApplicationSyncHelper.this.syncErrorResponse.size() == 0) {
                    log.logDebug(TAG, "Application sync success. Calling success callback");
                    ((HashMap<String, Object>) o).put("status", 0);
                    // The response map gains status 0 before it reaches the success callback.
                    SyncMFUtils.invokeSuccessCallBack(konySyncCallback, o, TAG, "Application sync success. Calling success callback");
                } else {
                    log.logError(TAG, "Application sync failed. Calling failure callback");
                    // On failure, the merged response holding successResponse and failureResponse
                    // becomes the exception's user info.
                    e.setUserInfo(o);
                    SyncMFUtils.invokeFailureCallBack(konySyncCallback, e, TAG, "Application sync failed. Calling failure callback" + e.getLocalizedMessage());

                }
            }
        };
    }

    /**
     * clear: method to clear private instance variables
     */
    private void clear() {

        // Options and the expected-name set become null, while the three maps are emptied in
        // place, so they are the same objects that a previous run's response referred to.
        objectServicesOptions = null;
        objectServiceNamesList = null;

        syncErrorResponse.clear();
        syncSuccessResponse.clear();
        sdkObjectServiceInstancesMap.clear();

        log.logTrace(TAG, "Cleared all private instance variables.");
    }
}
