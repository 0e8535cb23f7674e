package com.wellato.sdk.common;

/**
 * Class representing an exception unique to Messaging Service after
 * invocation of operation.
 * 
 *
 */
public class MessagingServiceException extends KonyException {

	private static final long serialVersionUID = 4664456874499611218L;

    private String message = null;

	/**
	 * Creates a new instance of {@link MessagingServiceException}.
	 * 
	 * @param message
	 *            error msg of the exception message for which exception
	 *            occurred.
	 */
	public MessagingServiceException(String message) {
		super(message);
		this.message = message;
	}

	/**
	 * Returns the message string describing the error.
	 * 
	 * @return the message string describing the error
	 */

	@Override
	public String getMessage() {
		return message;
	}
}
