package com.wellato.logger.LoggerException;

/** A statement could not be formatted; shouldExit tells whether the persister must stop on it. */
public class LogFormatException extends LoggerException {

	private final boolean shouldExit;

	public LogFormatException(LoggerException exception, boolean shouldExit) {
		super(exception.errorCode, exception.getMessage(), exception.getCause());
		this.shouldExit = shouldExit;
	}

	public boolean shouldExit() {
		return shouldExit;
	}
}
