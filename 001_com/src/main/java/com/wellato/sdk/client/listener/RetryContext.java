package com.wellato.sdk.client.listener;

/**
 * Class representing the context passed in the implementation of
 * {@link RetryListener} . Provides the remaining retries; to be performed.
 *
 */
public class RetryContext {
	private int retriesLeft;
	private String errorResponse;

	/**
	 * Returns the number of retry attempts left.
	 * 
	 * @return the number of retry attempts left.
	 */

	public int getRetriesLeft() {
		return retriesLeft;
	}

	/**
	 * Sets the number of retry attempts left to be 'retriesLeft'.
	 * 
	 * @param retriesLeft
	 *            the input value for the number of retry attempts left.
	 */

	public void setRetriesLeft(int retriesLeft) {
		this.retriesLeft = retriesLeft;
	}

	/**
	 * Returns the error response string due to which the current request has
	 * been retried.
	 * 
	 * @return the error response string.
	 */
	public String getErrorResponse() {
		return errorResponse;
	}

	/**
	 * Sets the error response string due to which the current request has
	 * failed and needs to be retried.
	 * 
	 * @param errorResponse
	 *            the error response string.
	 */

	public void setErrorResponse(String errorResponse) {
		this.errorResponse = errorResponse;
	}

}
