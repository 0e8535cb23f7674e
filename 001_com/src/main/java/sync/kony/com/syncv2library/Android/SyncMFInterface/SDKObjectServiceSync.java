/*
 * Gives the app sync, rollback and clearData on one object service, which is looked up by name
 * once at construction. Each call delegates to that KSSDKObjectService and reports through
 * SyncMFUtils, which invokes the app's SyncCallback. If no callback is given, SyncMFUtils gets the
 * message passed with the call. startSync also reshapes the result: it turns stats into a plain
 * map and attaches sync errors and user info to failures.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

/** The app's API on an object service that setup has set up: sync, rollback and clearing of all its objects. */
public class SDKObjectServiceSync {

    /**
     * Passed to SyncMFUtils with each report.
     */
    private static final String TAG = SDKObjectServiceSync.class.getSimpleName();
    private final KSSDKObjectService objectService;

    public SDKObjectServiceSync(String objectServiceName) throws OfflineObjectsException {
        // If the lookup fails, the caller receives an OfflineObjectsException and no object is
        // built.
        objectService = KSSDKObjectService.getInstanceByName(objectServiceName);
    }

    /** Uploads then downloads the changes of all objects; success {status: 0, objectServiceName[, syncStats]}. */
    public void startSync(final Map<String, Object> options, final SyncCallback callback, SyncProgressCallback progressCallback) {
        // A null options value becomes an empty map, so the stats checks below always have a map
        // to read.
        final Map<String, Object> syncOptions = options == null ? new HashMap<String, Object>(8) : options;
        objectService.startSync(syncOptions, new ICompletionHandler() {
            @Override
            public void completion(Object result, OfflineObjectsException error) {
                // Any result that is not a HashMap is replaced by an empty map, so both branches
                // can read and add keys.
                HashMap<String, Object> resultMap = result instanceof HashMap ? (HashMap<String, Object>) result : new HashMap<String, Object>(4);
                if (error == null) {
                    // The Stats object is always removed, so the app never receives it raw. It is
                    // put back as a map only when the options ask for stats.
                    Stats stats = (Stats) resultMap.remove("syncStats");
                    if (stats != null && OptionsHelper.shouldSendSyncStatsInResponse(syncOptions)) {
                        // A getSyncStats value that maps to TRUE adds each batch's details; any
                        // other accepted value gives the session totals only.
                        resultMap.put("syncStats", stats.toMap(OptionsHelper.sendSyncStatsInResponse(
                                syncOptions.get("getSyncStats").toString()) == StatsOptionsConstants.TRUE));
                    }
                    resultMap.put("objectServiceName", objectService.getName());
                    SyncMFUtils.invokeSuccessCallBack(callback, resultMap, TAG, "Callbacks are not provided. Object service sync succeeded.");
                } else {
                    // Errors of individual records that the session returned in its result are
                    // carried on the exception handed to the app.
                    if (resultMap.containsKey("syncErrors")) {
                        error.setSyncErrors((HashMap) resultMap.get("syncErrors"));
                    }
                    error.setUserInfo(CommonUtils.getUserInfo(objectService, error));
                    SyncMFUtils.invokeFailureCallBack(callback, error, TAG, "Callbacks are not provided. Object service sync failed: " + error.getMessage());
                }
            }
        }, progressCallback);
    }

    /** Undoes the pending changes of all objects of the service. */
    public void rollback(SyncCallback callback) {
        try {
            // The service's rollback result goes to the callback unchanged; a failure goes to
            // onFailure instead.
            SyncMFUtils.invokeSuccessCallBack(callback, objectService.rollback(), TAG, "Callbacks are not provided. Rollback succeeded.");
        } catch (OfflineObjectsException e) {
            SyncMFUtils.invokeFailureCallBack(callback, e, TAG, "Callbacks are not provided. Rollback failed: " + e.getMessage());
        }
    }

    /** Deletes the local data of all objects of the service. */
    public void clearData(Map<String, Object> options, SyncCallback callback) {
        try {
            SyncMFUtils.invokeSuccessCallBack(callback, objectService.clearData(options), TAG, "Callbacks are not provided. clearData succeeded.");
        } catch (OfflineObjectsException e) {
            SyncMFUtils.invokeFailureCallBack(callback, e, TAG, "Callbacks are not provided. clearData failed: " + e.getMessage());
        }
    }
}
