package com.wellato.sdk.common;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the exception for failure cases and extends java's
 * {@link Exception}. Each object of this class has code and message associated
 * with it which can be retrieved by {@link #getErrorCode()} and
 * {@link #getMessage()}
 * 
 *
 */
public class KonyException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Unique code for unknown error
	 */
	public static final String UNKNOWN_ERROR_CODE = "1000";
	/**
	 * Message for unknown error
	 */
	public static final String UNKNOWN_ERROR_MESSAGE = "Unknown Error occured";

	/**
	 * Unique code for invalid URL error
	 */
	public static final String INVALID_URL_ERROR_CODE = "1005";
	/**
	 * Message for invalid URL error
	 */
	public static final String INVALID_URL_ERROR_MESSAGE = "Invalid input url. Please check the url";

	/**
	 * Unique code for no connectivity error
	 */
	public static final String NO_CONNECTIVITY_ERROR_CODE = "1011";
	/**
	 * Message for no connectivity error
	 */
	public static final String NO_CONNECTIVITY_ERROR_MESSAGE = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";

	/**
	 * Unique code for request failure
	 */
	public static final String REQUEST_FAILED_ERROR_CODE = "1012";
	/**
	 * Message for request failure
	 */
	public static final String REQUEST_FAILED_ERROR_MESSAGE = "Request Failed.";

	/**
	 * Message for invalid identity name
	 */
	public static final String INVALID_PROVIDER = "Invalid Identity Name";

	/**
	 * Unique code for connection timeout error
	 */
	public static final String CONNECTION_TIMEOUT_CODE = "KNY2012E";
	/**
	 * Message for connection timeout error
	 */
	public static final String CONNECTION_TIMEOUT_MESSAGE = "Connection Timeout, Unable to establish a connection";

	/**
	 * Unique code for IO exception error
	 */
	public static final String CONNECTION_IOEXCEPTION_CODE = "KNY2011E";

	/**
	 * Unique code for security exception error
	 */
	public static final String SECURITYEXCEPTION_ERROR_CODE = "KNY2010E";

	/**
	 * Unique code for failure to get HTTP Response error
	 */
	public static final String CONNECTION_NOHTTPRESPONSE_CODE = "KNY2013E";
	/**
	 * Message for failure to get HTTP Response error
	 */
	public static final String NO_HTTPRESPONSE_MESSAGE = "No HTTP Response recieved from Server";

	/**
	 * Message for invalid service name
	 */
	public static final String INVALID_SERVICE_NAME = "Invalid Service Name";

	/**
	 * Unique code for invalid params
	 */
	public static final String ERROR_CODE_INVALID_PARAMS = "KNY2005E";
	/**
	 * Message for metrics db initialization failure
	 */
	public static final String ERROR_MESSAGE_CMS_DB_INITIALIZATION = "Metrics Database setup failed";

	/**
	 * Message for invalid auto flush count value
	 */
	public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_LARGE = "Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value";

	/**
	 * Message for less than zero auto flush count
	 */
	public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_ZERO = "Value of eventBufferAutoFlushCount can not be less than  or equals to zero";

	/**
	 * Message for less than zero max buffer count value
	 */
	public static final String ERROR_MESSAGE_INVALID_MAXBUFFERCOUNT = "Value of eventBufferMaxCount value can not be less than or equals to zero";

	/**
	 * Message for less than zero batch size
	 */
	public static final String ERROR_MESSAGE_INVALID_BATCH_SIZE = "Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount";

	/**
	 * Message for invalid confType
	 */
	public static final String ERROR_MESSAGE_INVALID_CONF_TYPE = "Provide a proper confType. It should be either INSTANT or BUFFER";

	/**
	 * Message for invalid event type
	 */
	public static final String ERROR_MESSAGE_INVALID_EVENT_TYPE = "eventType can not be null. Provide a proper eventType";

	/**
	 * Message for invalid event sub type
	 */
	public static final String ERROR_MESSAGE_INVALID_EVENT_SUB_TYPE = "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars";

	/**
	 * Message for invalid flow tag
	 */
	public static final String ERROR_MESSAGE_INVALID_FLOW_TAG = "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars";

	/**
	 * Message for invalid form id
	 */
	public static final String ERROR_MESSAGE_INVALID_FORM_ID = "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars";

	/**
	 * Message for invalid widget id
	 */
	public static final String ERROR_MESSAGE_INVALID_WIDGET_ID = "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars";

	/**
	 * Message for failure to fetch events with requestId from DB
	 */
	public static final String ERROR_MESSAGE_UNABLE_TO_FETCH_EVENTS_WITH_REQUESTID = "Cannot fetch events with requestID from DB";

	private static final String KONYSYNC_EXCEPTION_CODE_PREFIX = "KNY";
	private static final String KONYSYNC_EXCEPTION_CODE_SUFFIX = "E";

	/**
	 * Unique code for illegal access exception
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALACCESSEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2002"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;
	/**
	 * Unique code for instantiation exception
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_INSTANTIATIONEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2001"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;

	/**
	 * Unique code for security exception
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_SECURITYEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2004"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;

	/**
	 * Unique code for no such object exists exception
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_NOOBJECTFOUNDEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2007"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;
	/**
	 * Message for no such object exists exception
	 */
	public static final String KONYSYNC_EXCEPTION_MSG_NOOBJECTFOUNDEXCEPTION = "No such object exists";

	/**
	 * Unique code for unknown exception
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2000"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;
	/**
	 * Unique code for class not found exception
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_CLASSNOTFOUNDEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2006"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;
	/**
	 * Unique code for JSON exception
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_JSONEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2008"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;
	/**
	 * Unique code for no such field exception
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_NOSUCHFIELDEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2003"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;
	/**
	 * Unique code for illegal argument exception
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALARGUMENTEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2009"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;
	private String errorCode = null;
	private String errorMessage = null;
	private String errorDetails = null;
	private String mf_code = null;

	/**
	 * Creates a new instance of {@link KonyException}.
	 * 
	 * @param errorMsg
	 *            The error message describing the cause of error
	 */
	public KonyException(String errorMsg) {
		super(errorMsg);
		errorMessage = errorMsg;
	}

	/**
	 * Creates a new instance of {@link KonyException}.
	 * 
	 * @param errorMsg
	 *            The error message describing the cause of error
	 * @param error_code
	 *            The error code associated with this error
	 */
	public KonyException(String errorMsg, String error_code) {
		super(errorMsg);
		errorCode = error_code;
		errorMessage = errorMsg;
	}

	/**
	 * Creates a new instance of {@link KonyException}.
	 * 
	 * @param errorMsg
	 *            The error message describing the cause of error
	 * @param error_code
	 *            The error code associated with this error
	 * @param errorDetails
	 *            The error Details associated with this error
	 */
	public KonyException(String errorMsg, String error_code,
			String errorDetails) {
		super(errorMsg, new Exception(errorDetails));
		errorCode = error_code;
		this.errorDetails = errorDetails;
		errorMessage = errorMsg;
	}

	/**
	 * Creates a new instance of {@link KonyException}.
	 * 
	 * @param message
	 *            The error message describing the cause of error
	 * @param errorCode
	 *            The error code associated with this error
	 * @param cause
	 *            The cause of the error
	 */
	public KonyException(String message, String errorCode,
			Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.setStackTrace(cause.getStackTrace());
	}

	/**
	 * Creates a new instance of {@link KonyException}.
	 * 
	 * @param message
	 *            The error message describing the cause of error
	 * @param cause
	 *            The cause of the error
	 */
	public KonyException(String message, Throwable cause) {
		super(message, cause);
		this.setStackTrace(cause.getStackTrace());
	}

	/**
	 * Returns the error code associated with the cause.
	 * 
	 * @return the error code associated with the cause.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the message describing the cause of error.
	 * 
	 * @return the message describing the cause of error.
	 */
	public String getMessage() {
		if (errorMessage != null) {
			return errorMessage;
		}
		return super.getMessage();
	}

	/**
	 * Returns the Error Detail describing the cause of error.
	 * 
	 * @return the Error Details describing the cause of exception.
	 */
	public String getErrorDetails() {
		if (errorDetails != null)
			return errorDetails;
		else
			return "";
	}

	/**
	 * Sets the code describing the cause of error.
	 * 
	 * @param code
	 *            the code describing the cause of error.
	 */
	public void setErrorCode(String code) {
		errorCode = code;
	}

	@Override
	public String toString() {
		return "Exception:\nCode:" + this.getErrorCode() + "\nMessage:"
				+ this.getMessage() + "\nDetails:" + this.getErrorDetails();
	}

	/**
	 * Sets the Error Details describing the cause of error.
	 * 
	 * @param details
	 *            the Error Details describing the cause of error.
	 */
	public void setErrorDetails(String details) {
		errorDetails = details;
	}

	/**
	 * Returns the Middleware code describing the cause of error.
	 * 
	 * @return the Middleware code describing the cause of error.
	 */
	public String getMFCode() {
		return this.mf_code;
	}
	
	/**
	 * Returns the error details of this KonyException parsed as JSON.
	 * 
	 * @return JSONObject containing additional information, or null if the
	 *         details are empty or not valid JSON.
	 */
	protected JSONObject getUserInfo() {
		String details = this.getErrorDetails();
		if (details != null && !"".equals(details)) {
			try {
				JSONObject json;
				json = new JSONObject(details);
				return json;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Sets the Middleware code describing the cause of error.
	 * 
	 * @param code
	 *            the Middleware code describing the cause of error.
	 */
	protected void setMFCode(String code) {
		mf_code = code;
	}

	private String getStackTraceString(Throwable paramThrowable) {
		String stackTraceString = null;
		try {
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			paramThrowable.printStackTrace(printWriter);
			stackTraceString = result.toString();
			printWriter.close();
			result.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		return stackTraceString;
	}
}
