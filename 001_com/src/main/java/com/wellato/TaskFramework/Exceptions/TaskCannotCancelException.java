/*
 * Wraps the cause that kept a task from being cancelled; code 2109, domain TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class TaskCannotCancelException extends BaseException {

	public TaskCannotCancelException(Throwable cause) {
		super(2109, "TaskErrors", "Task cannot be cancelled", cause);
	}
}
