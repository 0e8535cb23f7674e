package com.wellato.sdkcommons.Exceptions;

import java.util.HashMap;

/**
 * The SDK's checked exception: an error code and domain beside the message, and optional user info.
 */
public class BaseException extends Exception {

	private final int errorCode;
	private final String domain;
	private HashMap<String, Object> userInfo;

	public BaseException(int errorCode, String domain, String message) {
		this(errorCode, domain, message, null);
	}

	public BaseException(int errorCode, String domain, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.domain = domain;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDomain() {
		return domain;
	}

	public HashMap<String, Object> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(HashMap<String, Object> userInfo) {
		this.userInfo = userInfo;
	}
}
