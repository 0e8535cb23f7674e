package com.wellato.TaskFramework.Core;

/**
 * The TaskQueueManager queue that currently holds a task.
 */
public enum OwningQueueType {
	None, ScheduledQueue, InProgressQueue
}
