/*
 * Runs one upload batch as a Task made of two subtasks: ClientChangeUploaderTask, then
 * UploadChangesCommitterTask, linked by a dependency. validateInput supplies default batch
 * parameters when the caller gave none. taskEventReceived intercepts the uploader's end before
 * normal event handling. There it checks the response metadata for errors and hands the uploaded
 * objects to the syncable object. An error at that point stops the batch before the event is
 * passed on.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks.ClientChangeUploaderTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks.UploadChangesCommitterTask;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * One upload batch: ClientChangeUploaderTask sends the next pending changes, the acknowledged ones are handed to the
 * syncable object (after the response's metadata is checked for errors), then UploadChangesCommitterTask applies them
 * to the offline database. The first batch of a session starts after replay sequence number -1 and ends at the last
 * one that the object service has given so far.
 */
public class SyncUploadTask extends Task {

    private final ISyncableObject syncObject;
    /**
     * Kept in a field so taskEventReceived can tell the uploader's events apart from others.
     */
    private final ClientChangeUploaderTask uploaderTask = new ClientChangeUploaderTask();

    public SyncUploadTask(ISyncableObject syncObject) throws TaskAlreadyStartedException, TooManySubTasksException,
            CyclicDependencyException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        super("SyncUploadTask");
        this.syncObject = syncObject;
        // The committer depends on the uploader, so changes are applied locally only after they
        // have been uploaded.
        addDependencyBetween(uploaderTask, new UploadChangesCommitterTask());
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Defaults are set only when the caller passed no uploadBatchParams; a later batch passes
        // its own.
        if (!inputContext.containsKey("uploadBatchParams")) {
            try {
                inputContext.put("uploadBatchParams", new UploadBatchParams(Constants.DEFAULT_BATCH_NUMBER, -1,
                        CommonUtils.getLastReplaySequenceNumberOfObjectService(syncObject.getObjectServiceName())));
            } catch (OfflineObjectsException e) {
                // A failed lookup of the replay sequence number is reported as invalid task input.
                throw new InvalidTaskInputException(e);
            }
        }
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        // Only the uploader's Ended event is handled here; it is skipped when this task has been
        // cancelled.
        if (taskEvent.getEventSourceTask() == uploaderTask && taskEvent.getCurrentTaskState() == TaskState.Ended
                && getState() != TaskState.Cancelled) {
            UploadResponseMetadata metadata = (UploadResponseMetadata) taskEvent.getOutputContext().get("uploadResponseMetadata");
            try {
                if (metadata != null) {
                    // Without metadata the error check is skipped, but onObjectsUpload is still
                    // called, with null metadata.
                    MetadataUtils.checkForErrorsInMetadata(metadata);
                }
                syncObject.onObjectsUpload((List<SDKObject>) taskEvent.getOutputContext().get("dataObjects"), metadata);
            } catch (OfflineObjectsException error) {
                // Unsubscribing stops further uploader events from reaching this task. Returning
                // before super means the event is not forwarded, so the rest of the batch does not
                // continue after the error.
                uploaderTask.unsubscribeForTaskUpdates(this);
                raiseError(error);
                return;
            }
        }
        super.taskEventReceived(taskEvent);
    }
}
