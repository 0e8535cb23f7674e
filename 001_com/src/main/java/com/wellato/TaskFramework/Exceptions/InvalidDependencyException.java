/*
 * Raised when a dependency names a task outside the subtasks; code 2103, domain TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class InvalidDependencyException extends BaseException {

	public InvalidDependencyException() {
		super(2103, "TaskErrors", "Dependency refers to a task that is not a subtask");
	}
}
