/*
 * Singleton that gates setup and sync sessions with two flags and a map of running sessions, all
 * guarded by the instance lock. setup claims setupInProgress and is refused while any sync runs.
 * Its own code clears that flag only on an early error; in every other case it waits for
 * setupTaskCompleted. Each object sync is registered under a key made of its level and name before
 * its SyncingTask starts. The task listener removes the entry and reports the result once the task
 * ends, errors or is cancelled. Application sync uses a separate flag through
 * checkAndSetFlagForApplicationSync and applicationSyncCompleted.
 */
package sync.kony.com.syncv2library.Android.Engine;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Database.DatabaseUpgradeManager;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Listener.SyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Tasks.SyncingTask;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Runs setup and the sync sessions: one setup at a time and no sync while it runs, one session at a time per
 * syncable object, one application sync at a time.
 */
public final class SyncEngine {

    private static final String TAG = SyncEngine.class.getName();
    private static final SyncEngine INSTANCE = new SyncEngine();
    /**
     * Static and volatile, so readers on any thread see the value set by the most recent setup.
     */
    private static volatile boolean treatBooleanFieldValuesAsNumeric;

    /**
     * setupInProgress and applicationSyncInProgress are read and written only under the instance
     * lock.
     */
    private boolean setupInProgress;
    private boolean applicationSyncInProgress;
    /**
     * Maps sessionKey to the running task. An entry exists from registration, just before the task
     * starts, until the listener sees a final state.
     */
    private final Map<String, SyncingTask> runningSessions = new HashMap<>(8);

    private SyncEngine() {
    }

    public static SyncEngine getSharedInstance() {
        return INSTANCE;
    }

    /** Whether booleans are handed out as 0/1 (setup option treatBooleanFieldValuesAsNumeric). */
    public static boolean getTreatBooleanFieldValuesAsNumeric() {
        return treatBooleanFieldValuesAsNumeric;
    }

    /** Opens the offline database, upgrades its schema and sets up the object services from their metadata. */
    public void setup(Map<String, Map<String, String>> objectServices, HashMap<String, Object> options, ICompletionHandler completionHandler) {
        // A null options map becomes an empty one. The boolean option below then parses "null" and
        // gives false.
        HashMap<String, Object> setupOptions = options == null ? new HashMap<String, Object>(4) : options;
        synchronized (this) {
            // Refused while anything is running. The handler gets error 2331 and the flag is left
            // untouched.
            if (setupInProgress || !runningSessions.isEmpty() || applicationSyncInProgress) {
                completionHandler.completion(null, new OfflineObjectsException(2331, "OfflineObjectsError",
                        "Setup cannot start while a setup or a sync is in progress"));
                return;
            }
            // The flag is claimed inside the same lock as the check, so two concurrent setups
            // cannot both get through.
            setupInProgress = true;
        }
        try {
            // Missing or empty object services raise 2332. The catch below clears the flag and
            // reports that error.
            if (objectServices == null || objectServices.isEmpty()) {
                throw new OfflineObjectsException(2332, "OfflineObjectsError", "Metadata refresh failed with an error: no object services given");
            }
            // Any value whose string form is not "true" (case ignored) gives false. For example,
            // "TRUE" gives true and "1" gives false.
            treatBooleanFieldValuesAsNumeric = Boolean.parseBoolean(String.valueOf(setupOptions.get("treatBooleanFieldValuesAsNumeric")));
            KSSyncDatabaseHelper.initializeDatabase(setupOptions);
            // The database is initialized before its schema is upgraded, and the object service
            // map is cleared before SetupManager sets up the services again.
            DatabaseUpgradeManager.performUpgrade();
            KSSDKObjectService.clearObjectServiceMap();
            // On this path the flag stays set. It is cleared only when setupTaskCompleted is
            // called.
            SetupManager.getSharedInstance().setup(setupOptions, objectServices, completionHandler);
        } catch (OfflineObjectsException e) {
            // The flag is cleared before the handler is told, so the handler may start another
            // setup right away.
            setupTaskCompleted();
            SyncLogger.getSharedInstance().logError(TAG, "Setup failed: " + e.getMessage());
            completionHandler.completion(null, e);
        }
    }

    public synchronized void setupTaskCompleted() {
        setupInProgress = false;
    }

    /**
     * The check and the set happen in one synchronized call, so only one caller can claim the
     * flag. applicationSyncCompleted must follow, or later application syncs keep failing with
     * 2484.
     */
    public synchronized void checkAndSetFlagForApplicationSync() throws OfflineObjectsException {
        if (applicationSyncInProgress) {
            throw new OfflineObjectsException(2484, "OfflineObjectsError", "Application sync is already in progress");
        }
        applicationSyncInProgress = true;
    }

    public synchronized void applicationSyncCompleted() {
        applicationSyncInProgress = false;
    }

    /** Drops every table of the offline database and forgets the setup. */
    public static Boolean dropAllApplicationTables(HashMap<String, Object> options) throws OfflineObjectsException {
        // If dropping the tables throws, the setup and the object service map are left as they
        // were.
        boolean dropped = KSSyncDatabaseHelper.dropAllTables(options == null ? new HashMap<String, Object>(2) : options);
        SetupManager.getSharedInstance().reset();
        KSSDKObjectService.clearObjectServiceMap();
        return dropped;
    }

    /**
     * Runs a sync session (upload, then download) of the object. The handler gets {status: 0, syncStats} when it
     * ends, or {status: -1, syncErrors} with the error.
     */
    public void startSyncSessionForObject(Map<String, Object> syncOptions, final ISyncableObject syncObject,
                                          final ICompletionHandler completionHandler, SyncProgressCallback progressCallback) {
        // The key combines the sync level and the qualified name, for example "Object:svc.obj".
        // The same name at two levels therefore gets separate sessions.
        final String key = sessionKey(syncObject);
        final SyncingTask syncingTask;
        try {
            synchronized (this) {
                // The checks and the registration run under one lock, so a second request for the
                // same key sees the entry and fails with 2462.
                if (setupInProgress) {
                    throw new OfflineObjectsException(2482, "OfflineObjectsError", "Sync cannot start while setup is in progress");
                }
                if (runningSessions.containsKey(key)) {
                    throw new OfflineObjectsException(2462, "OfflineObjectsError", "A sync session is already in progress for " + syncObject.getFullyQualifiedName());
                }
                // Preparation and the progress subscription run under the lock, before the task is
                // created and registered.
                syncObject.prepareForSession();
                if (progressCallback != null) {
                    syncObject.subscribeForSyncProgressEvents(new SyncProgressEventListener(progressCallback));
                }
                syncingTask = new SyncingTask(syncObject, syncOptions);
                runningSessions.put(key, syncingTask);
            }
        } catch (OfflineObjectsException e) {
            // An early failure reports only status -1 and the error, with no syncErrors entry.
            HashMap<String, Object> result = new HashMap<>(4);
            result.put("status", -1);
            completionHandler.completion(result, e);
            return;
        }
        // The handler and the options are put into the task's input context before start() is
        // called.
        syncingTask.getInputContext().put("completionHandler", completionHandler);
        syncingTask.getInputContext().put("syncOptions", syncOptions);
        syncingTask.subscribeForTaskUpdates(new ITaskListener() {
            @Override
            public void taskEventReceived(TaskEvent taskEvent) {
                TaskState state = taskEvent.getCurrentTaskState();
                // Intermediate states are ignored. Only Ended, Errored and Cancelled finish the
                // session.
                if (state != TaskState.Ended && state != TaskState.Errored && state != TaskState.Cancelled) {
                    return;
                }
                synchronized (SyncEngine.this) {
                    // The entry is removed only while it still belongs to this task. A repeated
                    // final event then returns here, so the rest of the listener runs at most once
                    // per task.
                    if (runningSessions.get(key) != syncingTask) {
                        return;
                    }
                    // The entry is removed before the handler runs, so the handler may start a new
                    // session for the same object.
                    runningSessions.remove(key);
                }
                syncingTask.unsubscribeAll();
                // The stats are read from the input context. They may be null if nothing was
                // stored under syncStats.
                Stats stats = (Stats) taskEvent.getInputContext().get("syncStats");
                HashMap<String, Object> result = new HashMap<>(4);
                HashMap<String, Object> syncErrors = syncErrors(taskEvent.getOutputContext());
                OfflineObjectsException error = null;
                if (state == TaskState.Ended) {
                    result.put("status", 0);
                    result.put("syncStats", stats);
                    // An Ended session still reports any upload or download error lists that are
                    // not empty.
                    if (!syncErrors.isEmpty()) {
                        result.put("syncErrors", syncErrors);
                    }
                    SyncUtils.postUploadEndEventNotification(syncObject, SyncSessionPhase.Sync, SyncSessionState.Ended, stats);
                } else {
                    result.put("status", -1);
                    result.put("syncErrors", syncErrors);
                    // Cancellation gives 2463. For an Errored task the exception is taken from its
                    // error context, with 2460 as the fallback when none is found.
                    error = state == TaskState.Cancelled
                            ? new OfflineObjectsException(2463, "OfflineObjectsError", "Sync session was cancelled for " + syncObject.getFullyQualifiedName())
                            : SyncUtils.getSyncExceptionFromTaskErrorContext(taskEvent.getErrorContext());
                    if (error == null) {
                        error = new OfflineObjectsException(2460, "OfflineObjectsError", "An error has occurred in the sync layer");
                    }
                }
                // In every final state, progress events are unsubscribed and the pending objects
                // are cleared before the handler is called.
                syncObject.unsubscribeForSyncProgressEvents();
                syncObject.clearObjectsToPersist();
                completionHandler.completion(result, error);
            }
        });
        // The task starts outside the lock and after the listener is attached.
        syncingTask.start();
    }

    private static HashMap<String, Object> syncErrors(Map<String, Object> output) {
        HashMap<String, Object> errors = new HashMap<>(4);
        // Only lists that are present and non-empty are copied. For example, uploadErrors=[] with
        // downloadErrors=[e1] gives {downloadErrors:[e1]}.
        for (String key : new String[]{"uploadErrors", "downloadErrors"}) {
            Object value = output.get(key);
            if (value instanceof List && !((List<?>) value).isEmpty()) {
                errors.put(key, value);
            }
        }
        return errors;
    }

    /** Cancels the running sync session of the object; false when none runs. */
    public boolean cancelSyncSessionForObject(ISyncableObject syncObject) throws OfflineObjectsException {
        SyncingTask syncingTask;
        synchronized (this) {
            // Only the lookup holds the lock; cancel() is called after the lock is released.
            syncingTask = runningSessions.get(sessionKey(syncObject));
        }
        if (syncingTask == null) {
            return false;
        }
        try {
            // Returns what cancel() reports. The map entry is removed later by the listener, when
            // it sees the Cancelled state.
            return syncingTask.cancel();
        } catch (TaskCannotCancelException | TaskCancellationInProgressException e) {
            // Both kinds of cancel refusal map to 2467, and the original exception is kept as the
            // cause.
            throw new OfflineObjectsException(2467, "OfflineObjectsError", "The sync session cannot be cancelled now: " + e.getMessage(), e);
        }
    }

    private static String sessionKey(ISyncableObject syncObject) {
        // The level comes first, then ":" and the qualified name. Both of these parts decide
        // whether two requests count as the same session.
        return syncObject.getSyncLevel() + ":" + syncObject.getFullyQualifiedName();
    }
}
