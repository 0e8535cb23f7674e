package com.wellato.sdk.common;

/**
 * Class representing an exception unique to Identity Service after
 * invocation of operation.
 * 
 *
 */
public class IdentityServiceException extends KonyException {

	private static final long serialVersionUID = 4664456874499611218L;
	private int statuscode;
	private String httpStatus = null;
	private String errorMessage = null;
	private String message = null;

	/**
	 * Creates a new instance of {@link IdentityServiceException}.
	 * 
	 * @param opstatus
	 *            status code of the exception
	 * @param httpStatus
	 *            the HTTP status of the response
	 * @param mfCode
	 *            the mfcode of the response
	 * @param errorMessage
	 *            msg from server for exception occurred
	 */
	public IdentityServiceException(int opstatus, String httpStatus, String mfCode,
			String errorMessage) {
		super(errorMessage);
		this.statuscode = opstatus;
		this.httpStatus = httpStatus;
		this.errorMessage = errorMessage;
		this.message = errorMessage;
		setMFCode(mfCode);
	}

	/**
	 * Creates a new instance of {@link IdentityServiceException} with only a
	 * message.
	 * 
	 * @param message
	 *            error msg of the exception message for which exception
	 *            occurred.
	 */
	public IdentityServiceException(String message) {
		super(message);
		this.message = message;
	}

	/**
	 * Returns the status code of the error.
	 * 
	 * @return the status code of the error.
	 */
		public int getStatuscode() {
			return statuscode;
		}

	/**
	 * Returns the httpStatus of the error.
	 * 
	 * @return the httpStatus of the error.
	 */
	public String getHttpStatus() {
		return httpStatus;
	}

	/**
	 * Returns the error Message .
	 * 
	 * @return the error message.
	 */
	public String getErrorMessage() {
		return errorMessage;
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
