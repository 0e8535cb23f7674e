package com.wellato.logger.Constants;

/**
 * Log levels, lowest first. A statement is logged when its level's value is at least the logger's level.
 * The values are the ones LoggerUtils.log maps to Logcat priorities.
 */
public enum LogLevel {
	ALL(0), TRACE(1), DEBUG(2), INFO(4), PERF(8), WARN(16), ERROR(32), FATAL(64), NONE(128);

	private final int logLevelValue;

	LogLevel(int logLevelValue) {
		this.logLevelValue = logLevelValue;
	}

	public int getLogLevelValue() {
		return logLevelValue;
	}
}
