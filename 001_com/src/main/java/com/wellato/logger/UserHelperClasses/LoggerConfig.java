/*
 * Holds the logger's settings as mutable fields that the app fills through setters before handing
 * the object on. Most settings are nullable wrapper or reference types, so "not set" can be told
 * apart from any real value. The two memory limits start from LoggerConstants defaults, and
 * overrideConfig starts true. Persister configurations are collected in a list that is reached
 * only through its getter.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.Constants.TimeZonePreferences;

import java.util.ArrayList;
import java.util.List;

/** The logger's configuration; a value left unset (null) leaves the logger's current one in place. */
public class LoggerConfig {

	/**
	 * The getter hands out this list itself, so configurations are added with
	 * getPersistorList().add(...). Being final, it is never null, though it may be empty.
	 */
	private final List<IPersistor> persistorList = new ArrayList<IPersistor>();
	/**
	 * This starts true, while the string and enum settings start null.
	 */
	private boolean overrideConfig = true;
	private String appID;
	private String appVersion;
	private String sessionID;
	private TimeZonePreferences timeZone;
	private String timeFormat;
	private LogLevel logLevel;
	private Integer activatedPersistorList;
	/**
	 * These two limits start at LoggerConstants defaults rather than null, so a fresh config
	 * carries limits even if the app never sets them; passing null to their setters clears them.
	 */
	private Integer bytesLimit = LoggerConstants.DEFAULT_SIZE_OF_LOGS_IN_MEMORY;
	private Integer statementsLimit = LoggerConstants.DEFAULT_COUNT_OF_LOGS_IN_MEMORY;

	public LoggerConfig() {
	}

	public List<IPersistor> getPersistorList() {
		return persistorList;
	}

	public boolean isOverrideConfig() {
		return overrideConfig;
	}

	public void setOverrideConfig(boolean overrideConfig) {
		this.overrideConfig = overrideConfig;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public TimeZonePreferences getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZonePreferences timeZone) {
		this.timeZone = timeZone;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public Integer getActivatedPersistorList() {
		return activatedPersistorList;
	}

	/**
	 * The primitive int is boxed into the Integer field, so once set, this value cannot be put
	 * back to null through this setter.
	 */
	public void setActivatedPersistorList(int activatedPersistorList) {
		this.activatedPersistorList = activatedPersistorList;
	}

	public Integer getBytesLimit() {
		return bytesLimit;
	}

	public void setBytesLimit(Integer bytesLimit) {
		this.bytesLimit = bytesLimit;
	}

	public Integer getStatementsLimit() {
		return statementsLimit;
	}

	public void setStatementsLimit(Integer statementsLimit) {
		this.statementsLimit = statementsLimit;
	}
}
