package com.wellato.TaskFramework.Core;

/**
 * Receives the state and context changes of the tasks it subscribed to (Task.subscribeForTaskUpdates).
 */
public interface ITaskListener {

	void taskEventReceived(TaskEvent taskEvent);
}
