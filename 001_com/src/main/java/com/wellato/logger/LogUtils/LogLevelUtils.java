/*
 * Turns a level number back into its LogLevel and rejects numbers that no level has.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.LoggerException.LoggerExceptionCodes;

public final class LogLevelUtils {

	private LogLevelUtils() {}

	/** The LogLevel whose value is level; INVALID_LOGLEVEL_VALUE when there is none. */
	public static LogLevel validateAndGet(Integer level) throws LoggerException {
		if (level != null) {
			for (LogLevel logLevel : LogLevel.values()) {
				// Only an exact match is accepted: 3 lies between DEBUG(2) and INFO(4) and is
				// rejected, and a null level skips the loop and is rejected too.
				if (logLevel.getLogLevelValue() == level)
					return logLevel;
			}
		}
		throw new LoggerException(LoggerExceptionCodes.INVALID_LOGLEVEL_VALUE, "Invalid log level " + level);
	}
}
