/*
 * Wraps the cause of an unusable task input; code 2110, domain TaskErrors.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class InvalidTaskInputException extends BaseException {

	public InvalidTaskInputException(Throwable cause) {
		super(2110, "TaskErrors", "Invalid task input", cause);
	}
}
