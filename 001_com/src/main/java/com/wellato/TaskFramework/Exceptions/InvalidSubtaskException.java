/*
 * Raised for a subtask that cannot be added; code 2104, domain TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class InvalidSubtaskException extends BaseException {

	public InvalidSubtaskException() {
		super(2104, "TaskErrors", "Invalid subtask");
	}
}
