/*
 * Raised when a cancelled task is asked to start; code 2107, domain TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class TaskCancelledCannotStartException extends BaseException {

	public TaskCancelledCannotStartException() {
		super(2107, "TaskErrors", "Task is cancelled and cannot be started");
	}
}
