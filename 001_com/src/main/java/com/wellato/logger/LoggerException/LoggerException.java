package com.wellato.logger.LoggerException;

/** An error of the logger; its code is one of LoggerExceptionCodes. */
public class LoggerException extends Exception {

	final int errorCode;

	public LoggerException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public LoggerException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public LoggerException(int errorCode, Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		this.errorCode = errorCode;
	}

	/** The code's text and the message; with the code itself in front when withCode is true. */
	public String getMessage(boolean withCode) {
		String text = LoggerExceptionCodes.getString(errorCode) + (getMessage() == null ? "" : " : " + getMessage());
		return withCode ? "LoggerException " + errorCode + " : " + text : text;
	}
}
