package com.wellato.logger.LoggerException;

/** Statements could not be persisted; shouldExit tells whether the persister must stop on it. */
public class LogPersistException extends LoggerException {

	private final boolean shouldExit;

	public LogPersistException(LoggerException exception, boolean shouldExit) {
		super(exception.errorCode, exception.getMessage(), exception.getCause());
		this.shouldExit = shouldExit;
	}

	public boolean shouldExit() {
		return shouldExit;
	}
}
