package app.recycler;

import java.util.HashMap;

/** A service call that failed: its error code and message, and what the response still told (code, url, headers). */
public class ServiceException extends Exception {

	private final int errorCode;
	private HashMap<String, Object> responseData;

	public ServiceException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setResponseData(HashMap<String, Object> responseData) {
		this.responseData = responseData;
	}

	public HashMap<String, Object> getResponseData() {
		return responseData;
	}
}
