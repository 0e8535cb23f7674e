/*
 * Raised when a task that has already started is started again; code 2105, domain TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class TaskAlreadyStartedException extends BaseException {

	public TaskAlreadyStartedException() {
		super(2105, "TaskErrors", "Task is already started");
	}
}
