/*
 * Commits a finished upload batch. It reads the sync object, areThereChangesToUpload, the batch
 * stats and the session stats from inputContext. When there were changes, it asks the object to
 * persist updates from the upload response and then removes the object's upload cache entry. It
 * then records persistence time, appends the batch to the session stats, ends the task and posts
 * the upload end event. validateInput must run first, because it is the step that unpacks the
 * inputs.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class UploadChangesCommitterTask extends Task {
    private boolean areThereChangesToUpload = false;
    private ISyncableObject syncObject;
    private Stats stats;
    private SyncBatch uploadStats;

    /**
     * Fields are read in order, and the first failing cast or unboxing (e.g. a missing
     * areThereChangesToUpload) stops the rest, which keep their earlier values; the failure is
     * only logged as a warning.
     */
    private void unpackInputs() {
        try {
            syncObject = (ISyncableObject) inputContext.get("SyncObject");
            areThereChangesToUpload = (boolean) inputContext.get("areThereChangesToUpload");
            uploadStats = (SyncBatch) inputContext.get("uploadStats");
            stats=(Stats) inputContext.get("syncStats");
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logWarning(getName(), e.toString());
        }
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        unpackInputs();
        // Only the object is required; a missing flag leaves areThereChangesToUpload false, so
        // persistence is skipped, and missing stats skip stats recording.
        if (syncObject == null)
            throw new InvalidTaskInputException(new TaskException(getName(), getID(), 2906, "OfflineObjectsError"));
    }

    @Override
    public void execute() {
        long uploadPersistStartTime = System.currentTimeMillis();

        SyncLogger.getSharedInstance().logPerformance("UploadPersistTime", "Started");
        if (areThereChangesToUpload) {
            try {
                // The cache entry is removed only after persisting succeeds; if persisting throws,
                // the entry stays and the task errors without posting the end event.
                syncObject.persistUpdatesFromUploadResponse();
                // Delete the object from the upload cache
                UploadCacheManager.getSharedInstance().remove(syncObject.getFullyQualifiedName());
            } catch (OfflineObjectsException error) {
                SyncLogger.getSharedInstance().logError("[UploadChangesCommitterTask:execute]", "Error while trying to persists records for object: " + syncObject.getFullyQualifiedName()+" with error: "+error.getMessage());
                raiseError(error);
                return;
            }
        }
        long elapsedTime = KNYPerformanceUtils.getElapsedTime(uploadPersistStartTime);
        SyncLogger.getSharedInstance().logPerformance("UploadPersistTime", elapsedTime + " ms");
        // Batch stats are added only when both the batch stats and the session stats were
        // supplied.
        if (uploadStats != null && stats != null) {
            StatsUtils.setDataPersistenceTimeForGivenBatch(uploadStats, elapsedTime);
            stats.getSyncStats().addUploadBatchStats(uploadStats);
        }
        setState(TaskState.Ended);
        // The end event carries the session stats, which may be null here.
        SyncUtils.postUploadEndEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.Ended, stats);
    }
}
