package com.wellato.logger.LogUtils;

import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.LoggerException.LoggerExceptionCodes;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LoggerConfigUtils {

	private LoggerConfigUtils() {}

	/** True when timeFormat is a valid date pattern; otherwise reports INVALID_TIMEZONE_FORMAT and gives false. */
	public static boolean validateTimeFormat(String timeFormat) {
		try {
			new SimpleDateFormat(timeFormat, Locale.US);
			return true;
		}
		catch (IllegalArgumentException e) {
			LoggerUtils.handleException(new LoggerException(LoggerExceptionCodes.INVALID_TIMEZONE_FORMAT,
					"Invalid time format " + timeFormat, e));
			return false;
		}
	}
}
