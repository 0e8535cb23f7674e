package com.wellato.sdk.common;

/**
 * Class representing an exception unique to Integration Service after
 * invocation of operation.
 * 
 *
 */
public class IntegrationServiceException extends KonyException {

	private static final long serialVersionUID = 4664456874499611218L;
	private int opstatus;
	private String errorCode = null;
	private String errorMessage = null;
	private String message = null;

	/**
	 * Creates a new instance of {@link IntegrationServiceException}.
	 * 
	 * @param opstatus
	 *            opstatus code of the exception
	 * @param mfCode
	 *            the mfcode of the response
	 * @param errorCode
	 *            error code of the exception for which exception occurred.
	 * @param errorMessage
	 *            msg from server for exception occurred
	 */
	public IntegrationServiceException(int opstatus, String mfCode, String errorCode,
			String errorMessage) {
		super(errorMessage);
		this.opstatus = opstatus;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.message = errorMessage;
		setMFCode(mfCode);
	}

	/**
	 * Creates a new instance of {@link IntegrationServiceException} with only a
	 * message.
	 * 
	 * @param message
	 *            error msg of the exception message for which exception
	 *            occurred.
	 */
	public IntegrationServiceException(String message) {
		super(message);
		this.message = message;
	}

	/**
	 * Returns the opstatus code of the error.
	 * 
	 * @return the opstatus code of the error.
	 */

	public int getOpstatus() {
		return opstatus;
	}

	/**
	 * Returns the error code of the error.
	 * 
	 * @return the error code of the error.
	 */

	@Override
	public String getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Returns the error message.
	 * 
	 * @return the error message.
	 */

	public String getErrorMessage() {
		return this.errorMessage;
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
