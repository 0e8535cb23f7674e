package com.wellato.logger.Constants;

/** The time zone in which statement times are formatted. */
public enum TimeZonePreferences {
	/**
	 * LocalTime is the device's zone; CustomTimeZone is a chosen one.
	 */
	UTC, LocalTime, CustomTimeZone
}
