/*
 * Raised when cancellation is requested while one is already running; code 2106, domain
 * TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class TaskCancellationInProgressException extends BaseException {

	public TaskCancellationInProgressException() {
		super(2106, "TaskErrors", "Task cancellation is already in progress");
	}
}
