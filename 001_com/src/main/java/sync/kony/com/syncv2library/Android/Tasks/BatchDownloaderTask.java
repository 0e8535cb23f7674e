/*
 * Runs download batches in a loop, deciding after each batch whether to fetch another and building
 * the next batch's input from the current batch's output. After each batch that the base class
 * lets continue, record errors from the download subtask are appended to one list. That list is
 * published as "downloadErrors" once the loop stops. The next input gets the batch number plus one
 * and carries over the batch context.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class BatchDownloaderTask extends AbstractLoopingTask {

	/**
	 * Grows across iterations: each batch's "downloadBatchErrors" entries are appended, and this
	 * same list object is later put into the output context.
	 */
	private final List<HashMap<String, Object>> downloadSyncErrors = new ArrayList<HashMap<String, Object>>(32);
	private final String TAG = BatchDownloaderTask.class.getName();

	public BatchDownloaderTask(Task parentTask)
			throws TaskAlreadyStartedException, TooManySubTasksException,
			CyclicParentChildHierarchyException, InvalidSubtaskException {
		super(parentTask);

	}

	@Override
	protected boolean shouldIterate(TaskState status) {
		boolean shouldIterate = super.shouldIterate(status);
		if(shouldIterate)
		{	accumulateDownloadBatchSyncErrors();
			// Defaults to stopping, so an errored batch or an output without "hasMoreRecords" ends
			// the loop.
			shouldIterate = false;
			if (status == TaskState.Errored)
			{
				// An error has occurred in the current download batch.
				// Skip
				SyncLogger.getSharedInstance().logDebug("BatchDownloaderTask::shouldIterate", "Previous batch errored, terminating the current download batch");

			} else if (outputContext.containsKey("hasMoreRecords")) {
				shouldIterate = (Boolean) outputContext.get("hasMoreRecords");
			}
			// Published only on the stopping path, so the output holds the errors of every
			// accumulated batch at once.
			if (shouldIterate == false) {
				outputContext.put("downloadErrors", downloadSyncErrors);
			}
		}
		return shouldIterate;
	}

	@Override
	protected void transformInputContextForNextIteration() {

		// For example, an output batch number of 3 becomes 4 in the next iteration's input.
		if (outputContext.containsKey("downloadBatchNumber")) {
			inputContext
					.put("downloadBatchNumber",
							(Integer) outputContext.get("downloadBatchNumber") + 1);
		}

		if (outputContext.containsKey("batch_context")) {
			inputContext.put("batch_context", outputContext.get("batch_context"));
			SyncLogger.getSharedInstance().logDebug(TAG + " BATCH_CONTEXT: ", (String)inputContext.get("batch_context"));
		} else {
			// Without a batch context the next request has nothing to continue from, so the
			// iteration is failed with code 2404.
			raiseError(new OfflineObjectsException(2404, "OfflineObjectsError",
											       "No delta context found while creating download request for the given object service"));
		}
	}

	@SuppressWarnings("unchecked")
	private void accumulateDownloadBatchSyncErrors() {

		List<Task> subTasks = getSubTasks();

		for (int i = 0; i < subTasks.size(); i++) {
			Task task = subTasks.get(i);
			if (task instanceof SyncDownloadTask) {
				Map<String, Object> context = task.getOutputContext();
				if (context.containsKey("downloadBatchErrors")) {
					downloadSyncErrors.addAll((List<HashMap<String, Object>>) context.get("downloadBatchErrors"));
				}
				// Only the first SyncDownloadTask among the subtasks is read.
				break;
			}
		}
	}

	@Override
	protected boolean treatErrorAsSuccess() {
		// A download error is never reported as success.
		return false;
	}
}
