/*
 * Helpers for sync tasks: turning a task's error context into an OfflineObjectsException, copying
 * string maps, and delivering session progress events. The four post...Notification methods all go
 * through post, which builds the progress map and hands it to the object's own
 * syncProgressEventNotification. sendSyncProgressEventNotification submits a listener's call to a
 * given executor.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/** Errors of sync tasks, query parameters and the progress events of sync sessions. */
public final class SyncUtils {

    private SyncUtils() {
    }

    /** The first error of a task's error context as an OfflineObjectsException, or null when it holds none. */
    public static OfflineObjectsException getSyncExceptionFromTaskErrorContext(Map<String, Object> errorContext) {
        // The errors must sit under the "ErrorContext" key as a List. A null context, a missing
        // key or a value that is not a List all give null.
        Object errors = errorContext == null ? null : errorContext.get("ErrorContext");
        if (!(errors instanceof List)) {
            return null;
        }
        // The first element in list order that is an OfflineObjectsException or a BaseException
        // decides the result; other element types are skipped. An OfflineObjectsException is
        // checked first and returned unchanged. Any other BaseException is wrapped with its code,
        // domain and message, kept as the cause, and its userInfo is copied.
        for (Object error : (List<?>) errors) {
            if (error instanceof OfflineObjectsException) {
                return (OfflineObjectsException) error;
            }
            if (error instanceof BaseException) {
                BaseException baseError = (BaseException) error;
                OfflineObjectsException converted = new OfflineObjectsException(baseError.getErrorCode(),
                        baseError.getDomain(), baseError.getMessage(), baseError);
                converted.setUserInfo(baseError.getUserInfo());
                return converted;
            }
        }
        return null;
    }

    public static void mergeDictionaries(Map<String, String> source, HashMap<String, String> destination) {
        for (Map.Entry<String, String> entry : source.entrySet()) {
            // String.valueOf turns a null value into the text "null". Keys already in destination
            // are overwritten.
            destination.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public static void postSyncSessionStartEventNotification(ISyncableObject object, SyncSessionPhase phase, SyncSessionState state, Stats stats) {
        // Session start and upload end events are posted without a batch, so their progress map
        // has no batchNumber or numberOfRecords.
        post(object, phase, state, null);
    }

    public static void postUploadStartEventNotification(ISyncableObject object, SyncSessionPhase phase, SyncSessionState state, SyncBatch batch) {
        // Upload start and progress events carry the batch's number and record count in the
        // progress map.
        post(object, phase, state, batch);
    }

    public static void postUploadProgressEventNotification(ISyncableObject object, SyncSessionPhase phase, SyncSessionState state, SyncBatch batch) {
        post(object, phase, state, batch);
    }

    public static void postUploadEndEventNotification(ISyncableObject object, SyncSessionPhase phase, SyncSessionState state, Stats stats) {
        post(object, phase, state, null);
    }

    /** Tells the object's progress listeners: {objectName, phase, state[, batchNumber, numberOfRecords]}. */
    static void post(ISyncableObject object, SyncSessionPhase phase, SyncSessionState state, SyncBatch batch) {
        // Nothing is built when there is no object or no listener, so callers can post without
        // checking first.
        if (object == null || !object.areThereAnyListenersForSyncProgressEvents()) {
            return;
        }
        HashMap<String, Object> progress = new HashMap<>(8);
        progress.put("objectName", object.getFullyQualifiedName());
        progress.put("phase", phase.name());
        progress.put("state", state.name());
        if (batch != null) {
            progress.put("batchNumber", batch.getBatchNumber());
            progress.put("numberOfRecords", batch.getNumberOfRecords());
        }
        // The object is passed as its own source. Phase and state go into the map as enum constant
        // names, not as the enum values.
        object.syncProgressEventNotification(object, phase, state, progress);
    }

    public static void sendSyncProgressEventNotification(ISyncableObject object, final ISyncProgressEventListener listener,
                                                         final SyncSessionPhase phase, final SyncSessionState state,
                                                         final HashMap<String, Object> progress, ExecutorService notifier) {
        // A null listener or executor drops the event without notice. Otherwise this returns once
        // the task is submitted, and the listener runs whenever the executor runs it.
        if (listener != null && notifier != null) {
            notifier.execute(new Runnable() {
                @Override
                public void run() {
                    listener.syncProgressEventNotification(phase, state, progress);
                }
            });
        }
    }
}
