/*
 * Raised when a task is given more subtasks than allowed; code 2108, domain TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class TooManySubTasksException extends BaseException {

	public TooManySubTasksException() {
		super(2108, "TaskErrors", "Too many subtasks");
	}
}
