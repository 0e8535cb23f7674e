package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * An error raised by (or on behalf of) a task, naming the task by its name and ID.
 */
public class TaskException extends BaseException {

	public TaskException(String taskName, String taskID, int errorCode, String domain) {
		this(taskName, taskID, errorCode, domain, null);
	}

	public TaskException(String taskName, String taskID, int errorCode, String domain, Throwable cause) {
		super(errorCode, domain, "Error in task " + taskName + " [" + taskID + "]"
				+ (cause != null ? ": " + cause.getMessage() : ""), cause);
	}
}
