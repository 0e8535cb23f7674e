package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Admits started tasks: Task.start() schedules a task here, and the manager moves scheduled tasks to the
 * in-progress queue in order and starts them (Task.startTaskExecution), with at most
 * MaxConcurrentExecutableTasks executable tasks running at once. Container tasks only start and wait for their
 * subtasks, so they are admitted at once and not counted (counting them could fill every slot with containers
 * whose subtasks wait forever). A scheduled task marked for cancellation stays queued but is not started.
 * A task leaves the manager when it is Cancelled, Errored or Ended (Task.setState).
 */
public final class TaskQueueManager {

	static final int MaxConcurrentExecutableTasks = 2 * Runtime.getRuntime().availableProcessors() + 2;

	private static final TaskQueueManager INSTANCE = new TaskQueueManager();

	private final LinkedList<Task> scheduledQueue = new LinkedList<Task>();

	private final LinkedList<Task> inProgressQueue = new LinkedList<Task>();

	private final Set<Task> tasksMarkedForCancellation = new HashSet<Task>();

	private TaskQueueManager() {
	}

	public static TaskQueueManager getInstance() {
		return INSTANCE;
	}

	public void scheduleTask(Task task) {
		synchronized (this) {
			removeFromQueues(task);
			scheduledQueue.add(task);
			task.setOwningQueueType(OwningQueueType.ScheduledQueue);
		}
		moveNextTaskFromScheduledToInProgressQueue();
	}

	public synchronized void removeTaskFromQueueManager(Task task) {
		removeFromQueues(task);
		tasksMarkedForCancellation.remove(task);
	}

	private void removeFromQueues(Task task) {
		scheduledQueue.remove(task);
		inProgressQueue.remove(task);
		task.setOwningQueueType(OwningQueueType.None);
	}

	/**
	 * Starts every scheduled task that may run now: containers always, executables while a slot is free.
	 */
	public synchronized void moveNextTaskFromScheduledToInProgressQueue() {
		int runningExecutables = 0;
		for (Task task : inProgressQueue) {
			if (task.getTaskType() == TaskType.Executable) {
				runningExecutables++;
			}
		}

		Iterator<Task> iterator = scheduledQueue.iterator();
		while (iterator.hasNext()) {
			Task task = iterator.next();
			if (tasksMarkedForCancellation.contains(task)) {
				continue;
			}
			boolean isExecutable = task.getTaskType() == TaskType.Executable;
			if (isExecutable && runningExecutables >= MaxConcurrentExecutableTasks) {
				continue;
			}
			if (isExecutable) {
				runningExecutables++;
			}
			iterator.remove();
			inProgressQueue.add(task);
			task.setOwningQueueType(OwningQueueType.InProgressQueue);
			task.startTaskExecution();
		}
	}

	public synchronized void markScheduledTaskForCancellation(Task task) {
		if (task.getOwningQueueType() == OwningQueueType.ScheduledQueue) {
			tasksMarkedForCancellation.add(task);
		}
	}

	public void unmarkTaskForCancellation(Task task) {
		synchronized (this) {
			if (!tasksMarkedForCancellation.remove(task)) {
				return;
			}
		}
		moveNextTaskFromScheduledToInProgressQueue();
	}
}
