/*
 * Runs metadata setup for a set of object services and answers later lookups of object metadata
 * from the results. setup starts one setup task per configured service, with this singleton
 * subscribed to each. taskEventReceived counts tasks that finish or fail, records the root
 * metadata or the failure, and once every configured service has reported, notifies the sync
 * engine and the caller's completion handler. The lookup methods then read the per-service root
 * metadata and the copied service configurations to build endpoint URLs and versions. reset clears
 * all of this state.
 */
package sync.kony.com.syncv2library.Android.Setup;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Tasks.ObjectServiceSetupTask;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Utility class to manage the SetUp workflow
 */

public class SetupManager implements ITaskListener {

    private final String TAG = SetupManager.class.getName();

    //Object Service Level Variables
    private HashMap<String, Map<String, String>> objectServiceListContext;
    /**
     * Number of tasks that have reached Ended or Errored in the current run; setup is complete
     * when it equals the number of configured services.
     */
    private final AtomicInteger refreshCounter = new AtomicInteger(0);
    /**
     * Tasks of the current run keyed by service name. An event is handled only while its service
     * is in this map, so events arriving after completion or reset are dropped.
     */
    private final HashMap<String, ObjectServiceSetupTask> objectServiceSetupTaskMap = new HashMap<>(4);
    /**
     * Root metadata from each service whose setup succeeded, keyed by service name. A new setup
     * does not clear it; only reset does. A service that succeeds again replaces its entry.
     */
    private final HashMap<String, RootMetadataObject> setupContext = new HashMap<>(32);
    /**
     * Success or failure per service for the latest run. It is cleared when a new setup begins and
     * kept after completion, so callers can inspect it.
     */
    private final SetupStatus setupStatus = new SetupStatus();
    private ICompletionHandler setUpCompletionHandler;

    public static SetupManager getSharedInstance() {

        return LazyLoader.INSTANCE;
    }

    /**
     * Holder class: the JVM creates INSTANCE on the first call to getSharedInstance, and class
     * initialization guarantees that creation happens once across threads.
     */
    private static class LazyLoader {
        private static final SetupManager INSTANCE = new SetupManager();
    }

    private SetupManager() {
    }

    /**
     * Prefers the exception carried in the task's error context. Otherwise it builds a generic
     * error 2332 carrying the list stored under the ErrorContext key; that value must be an
     * ArrayList or the cast fails.
     */
    private static OfflineObjectsException getOfflineObjectException(Map<String, Object> errorContext) {
        OfflineObjectsException exception = SyncUtils.getSyncExceptionFromTaskErrorContext(errorContext);
        if(exception != null) {
            return exception;
        }
        else {
            return new OfflineObjectsException(2332,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Metadata refresh failed with an error", "Unknown error in metadata manager "),
                    (ArrayList<String>) errorContext.get("ErrorContext"));
        }
    }

    private static String getNameSpace(String nameSpace) {

        // Null or empty namespaces map to the default namespace name, which is used both as the
        // metadata key and when building endpoint URLs.
        return CommonUtils.isNullOrEmptyString(nameSpace) ? "kony_unnamed" : nameSpace;
    }

    private static void createKonySyncMetaTables() throws OfflineObjectsException {

        MetadataUtils.setupMetaTables();
    }

    /**
     * Clears only per-run task tracking; setupContext and setupStatus are kept so results stay
     * readable after completion.
     */
    private void resetMetadataRefresherTaskProperties() {

        refreshCounter.set(0);
        objectServiceSetupTaskMap.clear();
    }

    /**
     * Initialization runs first so the handler, a fresh status and the service count are in place
     * before any task can report. If meta-table creation throws, the exception leaves here before
     * any task starts. Each task is subscribed and stored in the map before start, because
     * taskEventReceived ignores services that are not in the map. With an empty configuration map
     * no task starts, so the completion handler is not called.
     */
    public void setup(HashMap<String, Object> syncOptions, Map<String, Map<String, String>> objectServiceConfigurations, ICompletionHandler completionHandler) throws OfflineObjectsException {

        intializeValuesForSetup(objectServiceConfigurations,completionHandler);
        boolean shouldPerformIncrementalSetup = OptionsHelper.isIncrementalSetupEnabled(syncOptions);
        for (String objectServiceName : objectServiceConfigurations.keySet()) {
            ObjectServiceSetupTask objectServiceSetupTask = new ObjectServiceSetupTask();
            final ObjectServiceMetadataContext objectServiceMetadataContext = new ObjectServiceMetadataContext(objectServiceName, objectServiceConfigurations.get(objectServiceName));
            objectServiceSetupTask.setInputContext(new HashMap<String, Object>() {
                {
                    put("objectServiceMetadataContext", objectServiceMetadataContext);
                    put("incrementalSetup", shouldPerformIncrementalSetup);
                }
            });
            objectServiceSetupTask.subscribeForTaskUpdates(this);
            objectServiceSetupTaskMap.put(objectServiceName, objectServiceSetupTask);
            objectServiceSetupTask.start();
        }
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {

        TaskState taskState = taskEvent.getCurrentTaskState();
        // Only terminal states count; any other state change is ignored.
        if (taskState == TaskState.Ended || taskState == TaskState.Errored) {
            ObjectServiceMetadataContext objectServiceMetadataContext = (ObjectServiceMetadataContext) taskEvent.getInputContext().get("objectServiceMetadataContext");
            String objectServiceName = objectServiceMetadataContext.getName();
            if (objectServiceSetupTaskMap.get(objectServiceName) != null) {
                refreshCounter.incrementAndGet();
                if (taskState == TaskState.Ended) {
                    SyncLogger.getSharedInstance().logDebug(TAG, "Finished refreshing metadata for Object service, " + objectServiceName);
                    // On success, the task's output root metadata becomes the lookup source for
                    // this service.
                    setupContext.put(objectServiceName, (RootMetadataObject) taskEvent.getOutputContext().get("rootMetadataObject"));
                    setupStatus.setSuccessfulStatusForObjectService(objectServiceName);
                } else {
                    SyncLogger.getSharedInstance().logFatal(TAG, "Couldn't refresh metadata for Object service, " + objectServiceName);
                    SyncLogger.getSharedInstance().logError(TAG, "Task Error in " + taskEvent.getEventSourceTask() + ": " + taskEvent.getErrorContext());
                    // The cause is dropped from the stored exception. The failure is kept per
                    // service and reported together with the others at completion.
                    OfflineObjectsException exception = getOfflineObjectException(taskEvent.getErrorContext()).nullifyCause();
                    setupStatus.setFailureStatusForObjectService(objectServiceName, exception);
                }

                objectServiceSetupTaskMap.get(objectServiceName).unsubscribeForTaskUpdates(this);
                // Completion needs every configured service to report. For example, with three
                // services the third terminal event brings the counter to 3, which matches the
                // size of the copied configuration map. The counter and task map are cleared
                // before the handler runs, so a setup started from inside the handler begins from
                // zero.
                if ((refreshCounter.intValue() > 0) && refreshCounter.intValue() == objectServiceListContext.size()) {
                    resetMetadataRefresherTaskProperties();
                    SyncEngine.getSharedInstance().setupTaskCompleted();
                    invokeSetupCompletionHandler();
                }
            }
        }
    }

    private void invokeSetupCompletionHandler() {
        // A single failed service makes the whole setup report error 2332 with a null result, and
        // the per-service status map goes into the exception's user info. With no failures, the
        // handler gets a result map whose status is 0 and a null error.
        if (setupStatus.getFailedObjectServices().size() > 0) {
            OfflineObjectsException offlineObjectsException = new OfflineObjectsException(2332,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Metadata refresh failed with an error", "setupStatus: " + setupStatus.toString()));

            HashMap<String, Object> offlineObjectsErrorInfo = new HashMap<>();
            offlineObjectsErrorInfo.put("setupStatus", setupStatus.getSetupStatus());
            offlineObjectsException.setUserInfo(offlineObjectsErrorInfo);
            setUpCompletionHandler.completion(null, offlineObjectsException);

        } else {
            setUpCompletionHandler.completion(new HashMap<String, Object>() {{
                put("status", 0);
            }}, null);
        }
    }

    /**
     * Unlike the per-run reset, this also drops the collected root metadata, the status and the
     * copied configurations, so lookups fail with metadata-not-found until a new setup completes.
     */
    private void clearMetadataObjects() {
        synchronized (refreshCounter) {
            refreshCounter.set(0);
            setupContext.clear();
            setupStatus.clear();
            objectServiceListContext = null;
            objectServiceSetupTaskMap.clear();
        }
    }

    public void reset() {
        clearMetadataObjects();
    }

    private void intializeValuesForSetup(Map<String, Map<String, String>> objectServiceConfigurations, ICompletionHandler completionHandler) throws OfflineObjectsException {

        synchronized(objectServiceSetupTaskMap) {
            setUpCompletionHandler = completionHandler;
            setupStatus.clear();
            // A new map holding the caller's entries, so adding or removing services in the
            // caller's map afterwards does not change the count used to detect completion.
            this.objectServiceListContext = new HashMap<>(objectServiceConfigurations);

            createKonySyncMetaTables();
        }
    }

    public boolean isUploadCacheEnabledForSyncObject(ISyncableObject syncObject) {
        // Returns false when the service has no root metadata, such as before its setup succeeded
        // or after reset.
        RootMetadataObject rootMetadataObject = getSharedInstance().getSetupContext().get(syncObject.getObjectServiceName());
        if(rootMetadataObject != null) {
            return rootMetadataObject.isUploadCacheEnabled();
        }
        return false;
    }

    public SetupStatus getSetupStatus() {
        return setupStatus;
    }

    public HashMap<String, RootMetadataObject> getSetupContext() {
        return setupContext;
    }

    public HashMap<String, Map<String, String>> getObjectServicesListContext() {
        return objectServiceListContext;
    }

    //get object metadata for the object service that contains the kSObject
    public ObjectMetadata objectMetadataForSDKObjectName(String SDKObjectName, String namespace) throws OfflineObjectsException {

        // Searches every successfully set-up service in HashMap iteration order, which is
        // unspecified, and returns the first one whose namespace contains the object. On each hit
        // the shared ObjectMetadata instance is updated in place with the endpoint URL, version
        // and service name.
        Set<String> objectServices = setupContext.keySet();
        for (String objectService: objectServices) {
            RootMetadataObject rootMetadataObject = setupContext.get(objectService);
            if (rootMetadataObject != null) {
                namespace = getNameSpace(namespace);
                NamespaceMetadata namespaceMetadata = rootMetadataObject.getNamespaceMetadataDictionary().get(namespace);
                if (namespaceMetadata != null) {
                    ObjectMetadata objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(SDKObjectName);
                    if (objectMetadata != null) {
                        SyncLogger.getSharedInstance().logDebug(TAG, "Object metadata available for the given SDKObject " + SDKObjectName + " in " + namespace + " namespace and " + objectService + " object service.");
                        // The URL is the service url, then /objects/, then the object name,
                        // prefixed with its namespace unless that namespace is the default one.
                        // For example, url U, namespace crm and object Account give
                        // U/objects/crm.Account.
                        objectMetadata.setEndpointURL(objectServiceListContext.get(objectService).get("url") + "/objects/" + (!namespace.equals("kony_unnamed") ? (namespace + "." + SDKObjectName) : SDKObjectName));
                        objectMetadata.setVersion(objectServiceListContext.get(objectService).get("version"));
                        objectMetadata.setObjectServiceName(objectService);
                        return objectMetadata;
                    }
                }
            }
        }
        {
            // Reached when no service has the object, including when setupContext is empty; fails
            // with error 2333.
            SyncLogger.getSharedInstance().logError(TAG, "No object metadata available for the given SDKObject " + SDKObjectName + " in " + namespace + " namespace.");
            throw new OfflineObjectsException(2333,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Object metadata not found for the given offline object", SDKObjectName));
        }
    }

    public ObjectMetadata objectMetadataForSDKObjectName(String objectServiceName, String SDKObjectName, String namespace) throws OfflineObjectsException {

        // Failures from the helper propagate unchanged with their own codes; this method adds
        // error 2333 only when the helper returns null.
        ObjectMetadata objectMetadata = objectMetaDataForSDKObjectNameUtil(objectServiceName, SDKObjectName, namespace);
        if (objectMetadata == null) {
            String message = "No object metadata available for the given SDKObject " + SDKObjectName + " in " + namespace + " namespace and " + objectServiceName + " object service.";
            SyncLogger.getSharedInstance().logError(TAG, message);
            throw new OfflineObjectsException(2333,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Object metadata not found for the given offline object", message + " " + SDKObjectName));
        } else {
            return objectMetadata;
        }
    }

    /**
     * Looks only in the named service. A missing namespace throws 2334. A missing root, or an
     * object missing from an existing namespace, both fall through to error 2335.
     */
    private ObjectMetadata objectMetaDataForSDKObjectNameUtil(String objectServiceName, String SDKObjectName, String namespace) throws OfflineObjectsException {
        RootMetadataObject rootMetadataObject = setupContext.get(objectServiceName);
        if (rootMetadataObject != null) {
            namespace = getNameSpace(namespace);
            NamespaceMetadata namespaceMetadata = rootMetadataObject.getNamespaceMetadataDictionary().get(namespace);
            if (namespaceMetadata == null) {
                String message = "No namespace metadata available for the given SDKObject " + SDKObjectName + " in " + namespace + " namespace and " + objectServiceName + " object service.";
                SyncLogger.getSharedInstance().logError(TAG, message);
                throw new OfflineObjectsException(2334,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Namespace metadata not found for the given offline object", SDKObjectName));
            }
            ObjectMetadata objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(SDKObjectName);
            if (objectMetadata != null) {
                SyncLogger.getSharedInstance().logDebug(TAG, "Object metadata available for the given SDKObject " + SDKObjectName + " in " + namespace + " namespace and " + objectServiceName + " object service.");
                objectMetadata.setEndpointURL(objectServiceListContext.get(objectServiceName).get("url") + "/objects/" + (!namespace.equals("kony_unnamed") ? (namespace + "." + SDKObjectName) : SDKObjectName));
                objectMetadata.setVersion(objectServiceListContext.get(objectServiceName).get("version"));
                objectMetadata.setObjectServiceName(objectServiceName);
                return objectMetadata;
            }
        }
        {
            String message = "No root metadata available for the given SDKObject " + SDKObjectName + " in " + namespace + " namespace and " + objectServiceName + " object service.";
            SyncLogger.getSharedInstance().logError(TAG, message);
            throw new OfflineObjectsException(2335,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Root metadata not found for the given offline object", SDKObjectName));
        }
    }

}
