/*
 * Builds the logger's configuration objects from the Hashtables JS passes in. getLoggerConfig
 * fills a new LoggerConfig through SetLoggerConfig. getPersistorConfig reads the persister type
 * and its properties, checks each given value against the minimums in LoggerConstants, and returns
 * the matching IPersistor or throws a LoggerException with the code for the first bad value.
 */
package com.wellato.logger.Core;

import android.webkit.URLUtil;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LogUtils.CustomClassTypeConvertor;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.LoggerException.LoggerExceptionCodes;
import com.wellato.logger.UserHelperClasses.ConsolePersistorConfig;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;
import com.wellato.logger.UserHelperClasses.SetLoggerConfig;

import java.util.Hashtable;

/** Turns the configuration Hashtables that JS hands in into the logger's config classes. */
public final class JSFacadeToCustomClassConverters {

	private JSFacadeToCustomClassConverters() {}

	public static LoggerConfig getLoggerConfig(Hashtable<Object, Object> config) {
		LoggerConfig loggerConfig = new LoggerConfig();
		// With a null config, the LoggerConfig comes back as its constructor left it.
		if (config != null)
			new SetLoggerConfig().setLoggerConfigFromDictionary(config, loggerConfig);
		return loggerConfig;
	}

	/** {type: 1|2|4, properties: {maxFileSize, maxNumberOfLogFiles} or {URL, maxBufferSize}} to its IPersistor. */
	public static IPersistor getPersistorConfig(Hashtable<Object, Object> config) throws LoggerException {
		// getInteger truncates any Number, so a JS 1.0 becomes 1 and 1.9 also becomes 1; a string
		// such as "1" gives null and is rejected just below.
		Integer type = CustomClassTypeConvertor.getInteger(config.get(LoggerConstants.TYPE_KEY));
		if (type == null)
			throw new LoggerException(LoggerExceptionCodes.INAVLID_PERSISTER_TYPE_VALUE, "Persister type missing or not a number");
		Hashtable<Object, Object> properties = PersisterUtils.getProperties(config);
		switch (type) {
			case LoggerConstants.FILE_LOG_PERSISTOR:
				FilePersistorConfig fileConfig = new FilePersistorConfig();
				Integer maxFileSize = CustomClassTypeConvertor.getInteger(properties.get(LoggerConstants.MAX_FILESIZE_KEY));
				// An absent size reaches the setter as null; only a value that is given and falls
				// below the minimum is rejected. The file count is checked the same way, and both
				// checks run before either setter.
				if (maxFileSize != null && maxFileSize < LoggerConstants.DEFAULT_MIN_LOGFILE_SIZE_BYTES)
					throw new LoggerException(LoggerExceptionCodes.INVALID_MAX_LOGFILE_SIZE, "maxFileSize below " + LoggerConstants.DEFAULT_MIN_LOGFILE_SIZE_BYTES);
				Integer maxFiles = CustomClassTypeConvertor.getInteger(properties.get(LoggerConstants.MAX_NUMBER_LOGFILES_KEY));
				if (maxFiles != null && maxFiles < LoggerConstants.DEFAULT_MIN_NUMBER_LOGFILES)
					throw new LoggerException(LoggerExceptionCodes.INVALID_MAX_LOGFILES, "maxNumberOfLogFiles below " + LoggerConstants.DEFAULT_MIN_NUMBER_LOGFILES);
				fileConfig.setMaxFileSize(maxFileSize);
				fileConfig.setMaxNumberOfLogFiles(maxFiles);
				return fileConfig;
			case LoggerConstants.CONSOLE_LOG_PERSISTOR:
				return new ConsolePersistorConfig();
			case LoggerConstants.NETWORK_LOG_PERSISTOR:
				NetworkPersistorConfig networkConfig = new NetworkPersistorConfig();
				Object url = properties.get(LoggerConstants.LOG_INGESTION_SERVICE_URL);
				// The URL must be a String that URLUtil.isValidUrl accepts. It is checked before
				// the buffer size, so when both values are bad, INVALID_URL is the error reported.
				if (!(url instanceof String) || !URLUtil.isValidUrl((String) url))
					throw new LoggerException(LoggerExceptionCodes.INVALID_URL, "Url not found or invalid");
				Integer maxBufferSize = CustomClassTypeConvertor.getInteger(properties.get(LoggerConstants.MAX_CHUNK_SIZE));
				if (maxBufferSize != null && maxBufferSize < LoggerConstants.MIN_BUFFER_SIZE)
					throw new LoggerException(LoggerExceptionCodes.INVALID_BUFFER_SIZE, "Buffer size provided is invalid");
				// The config is filled only after every check has passed, so a rejected input
				// never yields a half-set config.
				networkConfig.setURL((String) url);
				networkConfig.setMaxBufferSize(maxBufferSize);
				return networkConfig;
			default:
				// Any other type number ends here, with the type in the message.
				throw new LoggerException(LoggerExceptionCodes.INVALID_PERSISTER_TYPE, "Persister Type " + type + " Not Supported");
		}
	}
}
