package com.wellato.logger.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils {

	private static long lastStamp;

	private DateTimeUtils() {}

	/**
	 * A UTC time stamp, yyyyMMddHHmmssSSS: fixed width and digits only, so stamps sort in time order and are safe in
	 * file names. Each call gets a later millisecond than the one before, so two stamps are never equal.
	 */
	public static synchronized String getCurrentTimeStamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(lastStamp));
	}
}
