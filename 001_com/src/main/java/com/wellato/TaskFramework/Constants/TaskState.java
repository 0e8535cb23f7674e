package com.wellato.TaskFramework.Constants;

/**
 * Life cycle of a Task: NotStarted -> Started -> Ended or Errored; Paused and Cancelled on request.
 */
public enum TaskState {
	NotStarted, Started, Paused, Cancelled, Errored, Ended
}
