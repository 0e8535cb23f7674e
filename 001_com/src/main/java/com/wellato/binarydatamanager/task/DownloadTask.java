/*
 * Runs one blob download as a parent task over a persistence subtask, which itself owns the
 * network subtask, and turns the persistence task's events into its own state. On execute it
 * subscribes the persistence task to network updates before starting, so chunks flow from network
 * to persistence. Stop and pause act on the network task, and their effect comes back here through
 * the persistence task's Ended event. When that event arrives, the outputs are merged and the
 * network task's state decides whether this task ends, pauses, cancels or errors.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.security.InvalidParameterException;
import java.util.UnknownFormatConversionException;

/**
 * Handles downloading a single binary object.
 *
 */

public class DownloadTask extends Task {

	private NetworkTask networkTask;
	private DataPersistenceTask dpTask;
	private String blobId = null;

	public DownloadTask(String taskId) {
		super(taskId);
		// Example: taskId "dl1" gives the child ids "dl1_networkTask" and
		// "dl1_dataPersistenceTask".
		String networkTaskId = String.format("%s_%s", taskId, "networkTask");
		String dataPersistenceTaskId = String.format("%s_%s", taskId, "dataPersistenceTask");
		networkTask = new NetworkTask(networkTaskId);
		dpTask = new DataPersistenceTask(dataPersistenceTaskId, networkTask);
		try {
			// Only the persistence task is added here; it adds the network task as its own child,
			// making a three-level chain.
			addSubTask(dpTask);
			BinaryLogger.logInfo("[DownloadTask] -> Added networkTask and dataPersistenceTasks to the DownloadTask");
		} catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException
				| InvalidSubtaskException e) {
		    e.printStackTrace();
		    // No blob ID is known yet at construction, hence the null in the error.
		    raiseError(new BinaryDataException(5006, "Download Task is already started! ", e, null));
		}
	}

	@Override
	public void execute() {
		// Subscribing before super.execute lets the persistence task see network events from the
		// first chunk.
		setUpListeners();
		BinaryLogger.logInfo("[DownloadTask execute] - Firing off the Download task.. ");
		super.execute();
	}

	/*
	 * validateInput() overrides the method from Task Framework
	 */
	@Override
	public void validateInput() throws InvalidTaskInputException {
		if (null == inputContext || 0 == inputContext.size()) {
			throw new InvalidTaskInputException(
					new NullPointerException("Null or empty inputContext for " + getClass().getName()));
		}

		if (!inputContext.containsKey("BlobID")) {
			throw new InvalidTaskInputException(
					new InvalidParameterException("Could not find BlobID"));
		}

		if (!(inputContext.get("BlobID") instanceof String)) {
			throw new InvalidTaskInputException(new UnknownFormatConversionException(
					"The value of BlobID is not a String"));
		}
		// Only BlobID is required at this level.
		unpackInputContext();
	}

	private void unpackInputContext() {
		blobId = (String) inputContext.get("BlobID");
	}

	public void stop() {
		BinaryLogger.logInfo("[DownloadTask stop] - Stopping the Download task.. ");
		// Cancelling the network task makes the persistence task delete a non-streamed file and
		// end, after which this task becomes Cancelled.
		networkTask.cancel();
	}

	public void pauseDownload() {
		BinaryLogger.logInfo("[DownloadTask pauseDownload] - Pausing the Download task.. ");
		// The pause comes back as an Ended event from the persistence task, which
		// handleDownloadTaskEndedEvent turns into Paused.
		networkTask.pause();
	}

	private void setUpListeners() {
		BinaryLogger.logInfo("[DownloadTask setUpListeners] -> Registering DataPersistenceTask as listener to NetworkTask..");
		networkTask.subscribeForTaskUpdates(dpTask);
	}

	@Override
	public synchronized void taskEventReceived(TaskEvent taskEvent) {
		if (null == taskEvent) {
			return;
		}

		Task EventSourceTask = taskEvent.getEventSourceTask();

		// Only Errored and Ended events from the persistence task are acted on; its other states,
		// such as Cancelled, are ignored.
		if (EventSourceTask instanceof DataPersistenceTask) {
			if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
				BinaryLogger.logDebug("[DownloadTask taskEventReceived] DataPersistenceTask got errored "
						+ EventSourceTask);
				BinaryLogger.logDebug(
						"[DownloadTask taskEventReceived] Error context is " + taskEvent.getErrorContext());
				handleTaskError(EventSourceTask);
			} else if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
				// Outputs are merged before the state is chosen, so a paused download still
				// exposes BlobID and the bytes downloaded so far.
				outputContext.putAll(taskEvent.getOutputContext());
				BinaryLogger.logDebug("[DownloadTask taskEventReceived] DataPersistenceTask got ended "
						+ EventSourceTask);
				BinaryLogger.logDebug(
						"[DownloadTask taskEventReceived] Received " + networkTask.getState() + " state for networktask !!");
				handleDownloadTaskEndedEvent(taskEvent);
			}
		}
	}

	private void handleDownloadTaskEndedEvent(TaskEvent event) {
		Task task = event.getEventSourceTask();
		// Any other network task state leaves this task's state unchanged.
		switch (networkTask.getState()) {
		case Paused:
			setState(TaskState.Paused);
			break;

		case Cancelled:
			setState(TaskState.Cancelled);
			break;

		case Errored: {
			BinaryLogger.logDebug("[DownloadTask taskEventReceived] Error context is " + event.getErrorContext());
			handleTaskError(task);
		}
		break;

		case Ended:
			BinaryLogger.logDebug(
					"[DownloadTask taskEventRecevied] Download Task completed.." + event.getOutputContext());
			setState(TaskState.Ended);
			break;
		}

	}

	public void scheduleTaskToStart() {
		// Only the state is set back to NotStarted; the children and blobId are kept.
		setState(TaskState.NotStarted);
	}

}
