/*
 * Runs upload batches in a loop, deciding after each batch whether to send another and gathering
 * record-level errors across batches. A batch is judged only if it is the first one or it carried
 * records. For such a batch, a success or a non-fatal error continues while "hasMoreRecords" is
 * true, and a fatal network error stops the loop. The isCompleteFailure flag decides whether a
 * final error counts as success. Collected errors are published as "uploadErrors" whenever looping
 * stops.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

public class BatchUploaderTask extends AbstractLoopingTask {

	private final List<HashMap<String, Object>> uploadSyncErrors = new ArrayList<HashMap<String, Object>>(32);

	/**
	 * Starts true, so a loop in which no batch ended successfully reports failure. An Ended batch
	 * clears it and a fatal error sets it again.
	 */
	private boolean isCompleteFailure = true;
	/**
	 * Reset on every accumulation so it reflects only the latest batch. The fatal-error check
	 * reads it.
	 */
	private boolean doSyncErrorsExist = false;

	public BatchUploaderTask(Task parentTask)
			throws TaskAlreadyStartedException, TooManySubTasksException,
			CyclicParentChildHierarchyException, InvalidSubtaskException {
		super(parentTask);
	}

	@Override
	protected boolean treatErrorAsSuccess() {
		// An error is treated as success only if some batch ended and no later fatal error set the
		// flag back.
		return !isCompleteFailure;
	}

	@Override
	protected boolean shouldIterate(TaskState status) {

		boolean shouldIterate = super.shouldIterate(status);
		if (shouldIterate) {

			shouldIterate = false; // By default don't continue, sub cases will
									// alter this value

			if (isValidBatch()) {

				// Must run before isBatchFailedWithFatalError, which relies on doSyncErrorsExist
				// for the current batch.
				accumulateUploadBatchSyncErrors();
				if (doSyncErrorsExist == true) {
					// Record level errors present.
					SyncLogger.getSharedInstance().logDebug("KSBatchUploadertask::shouldIterate", "Ignoring SyncErrors in current batch");
				}

				boolean hasMoreRecords = false;
				if (outputContext.containsKey("hasMoreRecords")) {
					hasMoreRecords = (Boolean) outputContext
							.get("hasMoreRecords");
				}

				if (status == TaskState.Ended) {
					// The batch succeeded, continue while more records are reported
					isCompleteFailure = false;
					shouldIterate = hasMoreRecords;
					
				} else if (status == TaskState.Errored && isBatchFailedWithFatalError()) {
					isCompleteFailure = true;
					SyncLogger.getSharedInstance().logDebug("KSBatchUploadertask::shouldIterate", "Error in the current batch, aborting the sync");
				} else {
					// An errored batch that is not fatal continues like a success, but it leaves
					// isCompleteFailure as it was.
					shouldIterate = hasMoreRecords;
				}

			}
		
		}
		// Also reached when the base class or isValidBatch stops the loop, so "uploadErrors" is
		// set on every stopping path.
		if (shouldIterate == false) {
			// Add upload sync errors to output context
			outputContext.put("uploadErrors", uploadSyncErrors);
		}
		return shouldIterate;
	}

	@Override
	protected void transformInputContextForNextIteration() {
		if (outputContext.containsKey("uploadBatchParams")) {
			UploadBatchParams uploadBatchParams = (UploadBatchParams) outputContext
					.get("uploadBatchParams");
			// Increments the params object in place and stores that same object as input, for
			// example batch 2 becomes 3.
			uploadBatchParams
					.setUploadBatchNumber(uploadBatchParams
							.getUploadBatchNumber() + 1);
			inputContext.put("uploadBatchParams", uploadBatchParams);

		} else {
			// The input context is left unchanged here.
			SyncLogger.getSharedInstance().logWarning("KSBatchUploadertask", "The key UploadBatchParams not found in the output context for KSBatchUploadertask");
		}

	}

	@SuppressWarnings("unchecked")
	private void accumulateUploadBatchSyncErrors() {
		List<Task> subTasks = getSubTasks();
		doSyncErrorsExist = false;
		for (int i = 0; i < subTasks.size(); i++) {
			Task task = subTasks.get(i);
			if (task instanceof SyncUploadTask) {
				Map<String, Object> context = task.getOutputContext();
				if (context.containsKey("uploadBatchErrors")) {
					List<HashMap<String, Object>> syncErrors = 
							(List<HashMap<String, Object>>) context.get("uploadBatchErrors");
					// An empty error list leaves doSyncErrorsExist false.
					if (syncErrors.size() > 0) {
						doSyncErrorsExist = true;
						uploadSyncErrors.addAll(syncErrors);
					}
				}
				break;
			}
		}
	}

	/**
	 * The first batch counts even with zero records. A later empty batch, or missing
	 * "uploadStats", stops the loop.
	 */
	private boolean isValidBatch() {
		boolean isValidBatch = false;
		if (outputContext.containsKey("uploadStats")) {
			SyncBatch syncBatch = (SyncBatch) outputContext.get("uploadStats");
			if (syncBatch.getBatchNumber() == 1) {
				// condition is true if the first batch
				return true;
			} else if (syncBatch.getNumberOfRecords() != 0) {
				isValidBatch = true;
			}

		}
		return isValidBatch;
	}

	private boolean isBatchFailedWithFatalError() {

		List<Task> subTasks = getSubTasks();

		for (int i = 0; i < subTasks.size(); i++) {
			Task task = subTasks.get(i);
			if (task instanceof SyncUploadTask) {
				// Only the first entry of the subtask's "ErrorContext" list is examined.
				List<?> errorContext = (List<?>) task.getErrorContext().get("ErrorContext");
				if (errorContext.size() > 0
						&& errorContext.get(0) instanceof NetworkException) {
					NetworkException networkException = (NetworkException) errorContext
							.get(0);
					// Error 2038 is not fatal when record level errors exist
					if (doSyncErrorsExist == false
							|| networkException.getErrorCode() != 2038) {
						// For example, code 2038 alongside record errors is not fatal. Any other
						// network code, or 2038 with no record errors, is fatal. Non-network
						// errors are never fatal.
						return true;
					}

				}
				// Only the first SyncUploadTask among the subtasks is checked.
				break;
			}
		}
		return false;
	}
}
