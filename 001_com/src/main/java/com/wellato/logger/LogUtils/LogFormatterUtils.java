/*
 * Renders one LogStatement as a single line of bracketed fields. In order: logger name, app id and
 * version, date and zone label, level, session id, thread id, device id, model, file, class,
 * method and line number, followed by the message text with no brackets. Missing values leave
 * empty brackets, so the field positions stay fixed. The date pattern and time zone come from
 * LoggerGlobals at each call, except in ISO mode, which uses a fixed pattern that embeds the
 * offset.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LoggerException;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class LogFormatterUtils {
	
	private LogFormatterUtils() {}

	public static final StringBuilder formatString(LogStatement logStatement,boolean isIsoFormat) throws LoggerException {
		String formattedDate = "";
		TimeZonePreferences timeZone = LoggerGlobals.getTimeZone();
		// A new SimpleDateFormat is built on every call. That class is not thread-safe, and this
		// method runs on several persister threads.
		SimpleDateFormat dateFormatter;
		if (isIsoFormat)
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
		else
			dateFormatter = new SimpleDateFormat(LoggerGlobals.getTimeFormat(), Locale.US);

		String szTimeZone = "";
		switch (timeZone) {
		case UTC:
			dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			szTimeZone += "UTC";
			break;
		case LocalTime:
			dateFormatter.setTimeZone(TimeZone.getDefault());
			// Passing false gives the standard-time short name even while daylight saving is in
			// effect.
			szTimeZone += TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
			break;
		// The formatter keeps the JVM default zone, and the label stays empty. Because an empty
		// label is not null, the date bracket ends with a trailing space.
		case CustomTimeZone:
			break;
		default:
			// Reached only by preference values other than these three, and reported with code
			// 213.
			throw new LoggerException(213, "Unsupported TimeZonePreference");
		}
		if (isIsoFormat)
			szTimeZone = null;//the ISO pattern carries the zone offset itself
		formattedDate = dateFormatter.format(logStatement.getDate());

		return getFormattedString(logStatement, formattedDate, szTimeZone);
	}

	private static final StringBuilder getFormattedString(LogStatement statement, String date, String timeZone) {
		StringBuilder builder = new StringBuilder();
		// [KonyLogger]
		builder.append("[");
		if (statement.getLoggerName() != null)
			builder.append(statement.getLoggerName());
		builder.append("]");
		// [AppID AppVersion]
		builder.append("[");
		// The space is added only when an app id exists. An id of "A" with no version gives "[A
		// ]".
		if (LoggerGlobals.getAppID() != null) {
			builder.append(LoggerGlobals.getAppID());
			builder.append(" ");
		}
		if (LoggerGlobals.getAppVersion() != null)
			builder.append(LoggerGlobals.getAppVersion());
		builder.append("]");
		// [11/11/2016 17:28:16.791 Hours]
		builder.append("[");
		if (date != null)
			builder.append(date);
		if (timeZone != null) {
			builder.append(" ");
			builder.append(timeZone);
		}
		builder.append("]");
		// [Debug]
		builder.append("[");
		if (statement.getLogLevel() != null)
			builder.append(statement.getLogLevel().toString());
		builder.append("]");
		// [SessionId]
		builder.append("[");
		if (LoggerGlobals.getSessionId() != null)
			builder.append(LoggerGlobals.getSessionId());
		builder.append("]");
		// [Threadid]
		builder.append("[");
		if (statement.getThreadID() != null)
			builder.append(statement.getThreadID());
		builder.append("]");
		// [deviceId]
		builder.append("[");
		if (statement.getDeviceID() != null)
			builder.append(statement.getDeviceID());
		builder.append("]");

		// [server.os.deviceName]
		builder.append("[");
		if (statement.getDeviceModel() != null)
			builder.append(statement.getDeviceModel());
		builder.append("]");

		// [booty1.js]
		builder.append("[");
		if (statement.getFileName() != null)
			builder.append(statement.getFileName());
		builder.append("]");
		// [Booty/2]
		builder.append("[");
		if (statement.getClassName() != null)
			builder.append(statement.getClassName());
		builder.append("]");
		// [initialize]
		builder.append("[");
		if (statement.getMethodName() != null)
			builder.append(statement.getMethodName());
		builder.append("]");
		// [2]
		builder.append("[");
		if (statement.getLineNo() != null)
			builder.append(statement.getLineNo());
		builder.append("]");

		// Kony Application Launched
		if (statement.getLogStatement() != null) {
			builder.append(statement.getLogStatement());
		}

		return builder;
	}

}
