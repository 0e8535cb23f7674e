/*
 * Runs as a Task that asks UploadCacheManager to resend the object's cached upload requests. The
 * task finishes only when the manager's completion handler runs: it ends on success and raises the
 * error otherwise.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;

/** Sends again the upload request that the object's last session kept in the upload cache without an answer. */
public class UploadCacheProcessingTask extends Task {

    private final ISyncableObject syncObject;

    public UploadCacheProcessingTask(ISyncableObject syncObject) {
        super("UploadCacheProcessingTask");
        this.syncObject = syncObject;
    }

    @Override
    public void execute() {
        // The call may complete asynchronously, so execute returns without ending the task. The
        // state changes only in the handler.
        UploadCacheManager.getSharedInstance().retryCachedRequests(syncObject, new ICompletionHandler() {
            @Override
            public void completion(Object result, OfflineObjectsException error) {
                if (error != null) {
                    raiseError(error);
                } else {
                    setState(TaskState.Ended);
                }
            }
        });
    }
}
