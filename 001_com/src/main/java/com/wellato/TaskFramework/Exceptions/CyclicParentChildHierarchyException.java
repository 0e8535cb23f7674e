/*
 * Raised when adding a subtask would make a task its own ancestor; code 2102, domain TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class CyclicParentChildHierarchyException extends BaseException {

	public CyclicParentChildHierarchyException() {
		super(2102, "TaskErrors", "Subtask would form a cycle in the parent-child hierarchy");
	}
}
