/*
 * Copies settings from a nested Hashtable dictionary into a LoggerConfig.
 * setLoggerConfigFromDictionary walks a fixed list of section names, passes each non-empty
 * sub-table to a matching private setter, then reads two top-level scalar entries. Each setter
 * iterates its own key list, skips missing or empty values, converts the rest and calls the
 * matching LoggerConfig setter, so absent keys leave existing values untouched. Keys not named in
 * these lists are ignored.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.LogUtils.CustomClassTypeConvertor;
import com.wellato.logger.LogUtils.LogLevelUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class SetLoggerConfig {

	/**
	 * Section names read from the top level; their order fixes the order in which the section
	 * setters run.
	 */
	List<String> loggerConfigKeyList = new ArrayList<>(Arrays.asList("appInfo", "accumulatorConfig",
			"logFilterConfig", "formatterConfig"));

	List<String> appInfoList = new ArrayList<>(
			Arrays.asList("appID", "appVersion", "sessionID"));

	List<String> accumulatorConfigList = new ArrayList<>(Arrays.asList("bytesLimit", "statementsLimit"));

	List<String> formatterConfigList = new ArrayList<>(Arrays.asList("timeFormat", "timeZone"));

	List<String> logFilterConfigList = new ArrayList<>(Arrays.asList("logLevel"));

	public void setLoggerConfigFromDictionary(Hashtable<Object, Object> config, LoggerConfig loggerConfig) {

		for (String key : loggerConfigKeyList) {
			Hashtable<Object, Object> configSubConfig = (Hashtable<Object, Object>) (Hashtable) config.get(key);

			// A missing or empty section is skipped, so the matching fields of loggerConfig keep
			// their prior values.
			if ((configSubConfig == null || configSubConfig.size() <= 0)) {
				continue;
			}

			switch (key) {

			case "appInfo":
				setAppInfo(configSubConfig, loggerConfig);
				break;
			case "accumulatorConfig":
				setAccumulatorConfig(configSubConfig, loggerConfig);
				break;
			case "logFilterConfig":
				setLogFilterConfig(configSubConfig, loggerConfig);
				break;
			case "formatterConfig":
				setFormatterConfig(configSubConfig, loggerConfig);
				break;
			default:
				break;
			}
		}

		// These two entries sit at the top level of the dictionary rather than inside a section.
		if (config.containsKey("activatedPersistorList")) {
			Integer activatedPersistorList = CustomClassTypeConvertor.getInteger(config.get("activatedPersistorList"));
			// A null conversion result is dropped instead of being set.
			if (activatedPersistorList != null)
				loggerConfig.setActivatedPersistorList(activatedPersistorList);
		}
		if (config.containsKey("overrideConfig")) {
			Object overrideConfig = config.get("overrideConfig");
			// overrideConfig is applied only when IsBool accepts the value; otherwise the current
			// setting is left as is.
			if (CustomClassTypeConvertor.IsBool(overrideConfig)) {
				loggerConfig.setOverrideConfig(CustomClassTypeConvertor.setBool(overrideConfig));
			}
		}
	}

	private void setLogFilterConfig(Hashtable<Object, Object> configSubConfig, LoggerConfig loggerConfig) {
		for (String key : logFilterConfigList) {
			Object value = configSubConfig.get(key);
			if (value == null) {
				continue;
			}

			switch (key) {
			case "logLevel":
				Integer logLevelInteger = CustomClassTypeConvertor.getInteger(value);
				try {
					// When validateAndGet throws LoggerException, the exception goes to
					// handleException and setLogLevel is never reached, so the previous level
					// stays.
					LogLevel set = LogLevelUtils.validateAndGet(logLevelInteger);
					loggerConfig.setLogLevel(set);
					// Logs the raw dictionary value, not the converted LogLevel.
					LoggerUtils.log("LogLevel set  to " + value);
				} catch (LoggerException e) {
					LoggerUtils.handleException(e);
				}
				break;
			default:
			}
		}
	}

	private void setAppInfo(Hashtable<Object, Object> configSubConfig, LoggerConfig loggerConfig) {
		for (String key : appInfoList) {

			String valueToSet = (String) configSubConfig.get(key);
			// Empty strings count as absent, so "" never clears an existing app ID, version or
			// session ID.
			if (valueToSet != null && !valueToSet.isEmpty())
				switch (key) {
				case "appID":
					loggerConfig.setAppID(valueToSet);
					break;
				case "appVersion":
					loggerConfig.setAppVersion(valueToSet);
					break;
				case "sessionID":
					loggerConfig.setSessionID(valueToSet);
					break;
				default:
				}
		}
	}

	private void setAccumulatorConfig(Hashtable<Object, Object> configSubConfig, LoggerConfig loggerConfig) {

		for (String key : accumulatorConfigList) {
			Object value = configSubConfig.get(key);
			if (value == null) {
				continue;
			}
			// A null conversion result skips this key, keeping the previous limit.
			Integer valueToSet = CustomClassTypeConvertor.getInteger(value);
			if (valueToSet == null)
				continue;

			switch (key) {
			case "bytesLimit":
				loggerConfig.setBytesLimit(valueToSet);
				break;
			case "statementsLimit":
				loggerConfig.setStatementsLimit(valueToSet);
				break;
			default:
			}
		}
	}

	private void setFormatterConfig(Hashtable<Object, Object> configSubConfig, LoggerConfig loggerConfig) {

		for (String key : formatterConfigList) {
			String value = (String) configSubConfig.get(key);
			if (value == null || value.isEmpty()) {
				continue;
			}
			switch (key) {
			case "timeFormat":
				loggerConfig.setTimeFormat(value);
				break;
			case "timeZone":
				// A zone string that matches none of the known names yields null, and that null is
				// still passed to setTimeZone.
				TimeZonePreferences type = getTimeZoneFromString(value);
				loggerConfig.setTimeZone(type);
				break;
			default:
			}
		}
	}

	/**
	 * Matches by substring in fixed priority, checking "UTC" first, so "CustomTime-UTC" maps to
	 * UTC and "MyLocalTime" maps to LocalTime. Matching is case-sensitive, so "utc" returns null.
	 */
	private static TimeZonePreferences getTimeZoneFromString(String timeZone) {
		String timeZoneToCheck = timeZone;
		if (timeZoneToCheck.contains("UTC")) {
			return TimeZonePreferences.UTC;
		} else if (timeZoneToCheck.contains("LocalTime")) {
			return TimeZonePreferences.LocalTime;
		} else if (timeZoneToCheck.contains("CustomTime")) {
			return TimeZonePreferences.CustomTimeZone;
		} else {
			return null;
		}
	}

}
