/*
 * Runs one wrapped task over and over. The constructor makes it the only subtask and subscribes to
 * its events. execute starts it with a merged input context, and each Ended or Errored event comes
 * back through taskEventReceived. That handler copies the wrapped task's output into this task's
 * output. shouldIterate then decides whether to restart it after
 * transformInputContextForNextIteration, or to finish this task as ended or errored.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractLoopingTask extends Task {
	protected final Task loopingContainerTask;

	public AbstractLoopingTask(Task loopingContainerTask) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
		this.loopingContainerTask = loopingContainerTask;
		this.addSubTask(loopingContainerTask);
		this.loopingContainerTask.subscribeForTaskUpdates(this);
	}


	protected abstract boolean treatErrorAsSuccess();

	/**
	 * By default the loop continues after both Ended and Errored, and only a Cancelled final state
	 * stops it, so subclasses override this to end the loop.
	 */
	protected boolean shouldIterate(TaskState finalStateOfLoopedTask) {
		boolean result = false;
		if(finalStateOfLoopedTask != TaskState.Cancelled) {
			result = true;
		}
		return result;
	}

	protected abstract void transformInputContextForNextIteration();


	private void startLoopingTaskWithInputContext() {
		// Later puts win, so a key present in both contexts, such as "i", keeps this task's value
		// rather than the wrapped task's.
		ConcurrentHashMap<String, Object> loopInputContext = new ConcurrentHashMap<>(32);
		loopInputContext.putAll(loopingContainerTask.getInputContext());
		loopInputContext.putAll(inputContext);
		loopingContainerTask.setInputContext(loopInputContext);
		loopingContainerTask.start();
	}

	@Override
	public final void execute() {
		try {
			// The wrapped task must be the only subtask; any other count raises
			// InvalidSubtaskException as an error instead of starting.
			if(getSubTasks().size() == 1) {
				startLoopingTaskWithInputContext();
			} else {
				raiseError(new InvalidSubtaskException());
			}
		}
		catch(Throwable throwable) {
			raiseError(throwable);
		}
	}

	@Override
	public final synchronized void taskEventReceived(TaskEvent event) {
		// Events that arrive after cancellation are dropped, so a cancelled loop never restarts
		// the wrapped task.
		if(getState() != TaskState.Cancelled) {
			if(event.getCurrentTaskState() == TaskState.Ended || event.getCurrentTaskState() == TaskState.Errored) {
				// Output builds up across iterations, and a key written again by a later iteration
				// replaces the earlier value.
				this.outputContext.putAll(event.getOutputContext());
				if(shouldIterate(event.getCurrentTaskState())) {
					linkChildErrorsToParentTaskErrors(event.getEventSourceTask(), this);
					try {
						transformInputContextForNextIteration();
						// The previous iteration's errors were just linked to this task, so the
						// error list starts empty for the next run.
						this.errorContext.put("ErrorContext", new ArrayList<>(32));
						startLoopingTaskWithInputContext();
					}
					catch (Throwable throwable) {
						raiseError(throwable);
						// Unsubscribing here stops later events from the wrapped task from driving
						// this loop after it has failed.
						this.loopingContainerTask.unsubscribeForTaskUpdates(this);
					}
				} else {
					if(event.getCurrentTaskState() == TaskState.Ended) {
						handleTaskEnded(this.loopingContainerTask);
					} else if(event.getCurrentTaskState() == TaskState.Errored) {
						if(treatErrorAsSuccess()) {
							linkChildErrorsToParentTaskErrors(event.getEventSourceTask(), this);
							handleTaskEnded(this.loopingContainerTask);
						} else {
							handleTaskError(this.loopingContainerTask);
							this.loopingContainerTask.unsubscribeForTaskUpdates(this);
						}

					}
				}
			}
		}
	}

	@Override
	public final boolean cancel() throws TaskCannotCancelException, TaskCancellationInProgressException {
		if(isCurrentTaskInCancellableState(this)) {
			if(this.isCancelInProgress) {
				throw new TaskCancellationInProgressException();
			} else {
				isCancelInProgress = true;
				setState(TaskState.Cancelled);
				resetAllFlags();
				return true;
			}
		} else {
			throw new TaskCannotCancelException(new UnsupportedOperationException("Invalid task state for Cancellation : " + getState()));
		}
	}
}
