/*
 * Raised when a dependency between subtasks would close a cycle; code 2101, domain TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class CyclicDependencyException extends BaseException {

	public CyclicDependencyException() {
		super(2101, "TaskErrors", "Dependency between subtasks would form a cycle");
	}
}
