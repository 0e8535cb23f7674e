/*
 * Builds one composite sync job for a single syncable object. The constructor records a start time
 * in fresh stats, stores the object and stats in the input context and posts a sync-session start
 * event. It then derives upload/download flags from the options and the upload-cache flag from
 * SetupManager. From those flags it adds cache-processing, batch-upload and batch-download
 * subtasks in that order and links each one to the one before it. The completion handler is read
 * from the input context only when validateInput runs.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import android.content.Context;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncStats;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SyncingTask extends Task {

    private ICompletionHandler completionHandler;
    private ISyncableObject syncObject;

    /**
     * All three flags start false and are set only by populateTaskStructureFlags, which must run
     * before setupSubTasks reads them.
     */
    private boolean isDownloadEnabled = false;
    private boolean isUploadEnabled = false;
    private boolean isUploadCacheEnabled = false;

    /**
     * Each subtask field stays null unless its flag is set; setUpTaskDependencies reads them under
     * the same flags.
     */
    private UploadCacheProcessingTask cacheProcessingTask;
    private BatchUploaderTask uploadTask;
    private BatchDownloaderTask downloadTask;


    public SyncingTask(final ISyncableObject object,
                       Map<String, Object> syncOptions) throws OfflineObjectsException {

        super("SyncTask");

        // Any RuntimeException raised here, including one from a null syncOptions map, is rethrown
        // as OfflineObjectsException with code 2906.
        try {

            this.syncObject = object;

            final Stats statistics = new Stats();
            statistics.setSyncStats(new SyncStats());
            statistics.getSyncStats().setStartTime(System.currentTimeMillis());

            Context context = KSApplicationObject.getInstance().getApplicationContext();
            // An anonymous HashMap with an instance initializer, so the object and stats are in
            // the context under "SyncObject" and "syncStats" before the start event is posted.
            this.setInputContext(new HashMap<String, Object>() {{
                put("SyncObject", object);
                put("syncStats", statistics);
            }});

            ((Stats) this.getInputContext().get("syncStats"))
                    .getSyncStats().setName(object.getFullyQualifiedName());

            SyncUtils.postSyncSessionStartEventNotification(object,
                    SyncSessionPhase.Sync,
                    SyncSessionState.Started,
                    statistics);

            // The "context" key is added only when an application context exists, so readers must
            // treat it as optional.
            if (context != null) {
                this.inputContext.put("context", context);
            }

            populateTaskStructureFlags(syncOptions);

            setupSubTasks();

        } catch (RuntimeException exp) {
            exp.printStackTrace();
            throw new OfflineObjectsException(2906,
                    "OfflineObjectsError",
                    "Error setting up syncing task",
                    exp);
        }
    }

    private void populateTaskStructureFlags(Map<String, Object> syncOptions) {

        // Examples: no "syncType" key gives both flags; "uploadOnly" gives upload only; any other
        // value, or a null value, such as "partial", leaves both false and adds no upload or
        // download subtask.
        if (syncOptions.containsKey("syncType")) {
            if ("uploadOnly".equals(syncOptions.get("syncType"))) {
                this.isUploadEnabled = true;
            } else if ("downloadOnly".equals(syncOptions.get("syncType"))) {
                this.isDownloadEnabled = true;
            } else if ("fullSync".equals(syncOptions.get("syncType"))) {
                this.isDownloadEnabled = true;
                this.isUploadEnabled = true;
            }
        } else {
            this.isDownloadEnabled = true;
            this.isUploadEnabled = true;
        }

        // Set independently of syncType, so "downloadOnly" with caching enabled still adds the
        // cache-processing subtask.
        this.isUploadCacheEnabled = SetupManager.getSharedInstance().
                isUploadCacheEnabledForSyncObject(this.syncObject);
    }

    private void setupSubTasks() throws OfflineObjectsException {

        try {
            if (this.isUploadCacheEnabled) {
                this.cacheProcessingTask = new UploadCacheProcessingTask(this.syncObject);
                this.addSubTask(this.cacheProcessingTask);
            }

            if (this.isUploadEnabled) {
                this.uploadTask = new BatchUploaderTask(new SyncUploadTask(this.syncObject));
                this.addSubTask(this.uploadTask);
            }

            if (this.isDownloadEnabled) {
                this.downloadTask = new BatchDownloaderTask(new SyncDownloadTask(this.syncObject));
                this.addSubTask(this.downloadTask);
            }

            // Runs after every subtask has been added, so that each task passed to
            // addDependencyBetween is already a subtask.
            this.setUpTaskDependencies();

        } catch (TaskAlreadyStartedException | TooManySubTasksException |
                 CyclicParentChildHierarchyException | InvalidSubtaskException |
                 CyclicDependencyException | RuntimeException exp) {
            // Every framework setup exception is collapsed into the same 2906 error as constructor
            // failures.
            throw new OfflineObjectsException(2906, "OfflineObjectsError",
                    "Invalid value for parameters while setting up tasks", exp);
        }
    }

    private void setUpTaskDependencies() throws TaskAlreadyStartedException,
            TooManySubTasksException, CyclicDependencyException,
            InvalidSubtaskException, CyclicParentChildHierarchyException {

        List<Task> activeTasks = new ArrayList<>();

        if (this.isUploadCacheEnabled) {
            activeTasks.add(this.cacheProcessingTask);
        }

        if (this.isUploadEnabled) {
            activeTasks.add(this.uploadTask);
        }

        if (this.isDownloadEnabled) {
            activeTasks.add(this.downloadTask);
        }

        // Each enabled task is linked to its predecessor, the earlier one passed first. With all
        // three enabled this makes two links, (cache, upload) and (upload, download); with one or
        // none the loop body never runs.
        for (int index = 1; index < activeTasks.size(); index++) {
            this.addDependencyBetween(activeTasks.get(index - 1), activeTasks.get(index));
        }
    }

    @Override
    public void validateInput() {

        // No checks are made here. The handler is null if no "completionHandler" key was supplied,
        // and a value of another type fails the cast.
        this.unpackInputContext();
    }

    private void unpackInputContext() {
        this.completionHandler = (ICompletionHandler) this.getInputContext().
                get("completionHandler");
    }
}
