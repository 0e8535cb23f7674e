/*
 * Holds the logger's shared constants: default limits for in-memory buffering and log files,
 * integer codes for the console, file and network persistors, key names for configuration entries,
 * and header names and a time pattern for network logging. The class cannot be instantiated, so
 * every value is read statically.
 */
package com.wellato.logger.Constants;

import java.util.Arrays;
import java.util.List;

public final class LoggerConstants
{

	/**
	 * The private constructor blocks instantiation, since the class only carries static values.
	 */
	private LoggerConstants()
	{

	}
	/* Common Constants */
	public static final int DEFAULT_SIZE_OF_LOGS_IN_MEMORY = 5120; // 5KB
	/**
	 * Default count of statements held in memory, alongside the 5120-byte size default above.
	 */
	public static final int DEFAULT_COUNT_OF_LOGS_IN_MEMORY = 20;
	public static final int DEFAULT_MAX_MINUTES_DELTA = 59;
	public static final int DEFAULT_MIN_MINUTES_DELTA = 0;
	public static final String MOCK_NETWORK_CALLS="mockNetworkCalls";
	/**
	 * Hour delta bounds allow negative values from -16 to 16, while the minute bounds run only
	 * from 0 to 59.
	 */
	public static final int DEFAULT_MAX_HOURS_DELTA = 16;
	public static final int DEFAULT_MIN_HOURS_DELTA = -16;
	/**
	 * The persistor codes 1, 2 and 4 are distinct powers of two, so each occupies its own bit if
	 * codes are combined into a mask.
	 */
	public static final int CONSOLE_LOG_PERSISTOR = 2;
	public static final int FILE_LOG_PERSISTOR = 1;
	public static final int NETWORK_LOG_PERSISTOR = 4;
	/* JS Related Constants */
	public static final String LOG_STATEMENTS_KEY = "logStatements";
	public static final String ACCUMULATOR_CONFIG_KEY = "accumulatorConfig";
	public static final String FORMATTER_CONFIG_KEY = "formatterConfig";
	public static final String LOGFILTER_CONFIG_KEY = "logFilterConfig";
	public static final String BYTES_LIMIT_KEY = "bytesLimit";
	public static final String STATEMENTS_LIMIT_KEY = "statementsLimit";
	public static final String PERSISTOR_ACTIVATION_LIST = "activatedPersistorList";
	public static final String OVERRIDE_CONFIG = "overrideConfig";
	public static final String PROPERTIES_KEY = "properties";
	public static final String MAX_FILESIZE_KEY = "maxFileSize";
	public static final String OFF = "OFF";
	public static final String MAX_CHUNK_SIZE = "maxBufferSize";
	public static final String PERSISTOR_LIST = "persistors";
	public static final String LOG_FORMAT_THREAD_INFO = "threadInfo";
	public static final String LOG_FORMAT_METHODNAME = "methodName";
	public static final String LOG_FORMAT_LINENO = "lineNo";
	public static final String LOG_FORMAT_CLASSNAME = "className";
	public static final String LOG_FORMAT_FILENAME = "fileName";
	public static final String LOG_FORMAT_MESSAGE = "message";
	public static final String LOG_INGESTION_SERVICE_URL = "URL";
	public static final String APP_INFO_KEY = "appInfo";
	public static final String APP_ID_KEY = "appID";
	public static final String APP_VERSION_KEY = "appVersion";
	public static final String APP_SESSION_ID_KEY = "sessionID";

	public static final String FORWARD_SLASH = "/";
	public static final String DUMPLOCATION_KEY = "dumpLocation";

	public static final String TYPE_KEY	= "type";
	public static final String LOGLEVEL_KEY = "logLevel";

	public static final String MAX_NUMBER_LOGFILES_KEY = "maxNumberOfLogFiles";

	public static final String LOG_FILENAME_PREFIX_KEY = "logFileNamePrefix";
	public static final String LOG_FILE_EXTENSION = ".log";

	/**
	 * Lists the three persistor codes in console, file, network order; Arrays.asList returns a
	 * fixed-size list, so add or remove throws UnsupportedOperationException.
	 */
	public static List<Integer>PERSISTERS_AVAILABLE = Arrays.asList(CONSOLE_LOG_PERSISTOR,FILE_LOG_PERSISTOR,NETWORK_LOG_PERSISTOR);
	//TimeFormat

	public static final String TIMEFORMAT_KEY = "timeFormat";
	public static final String TIMEZONE_KEY = "timeZone";
	public static final String LOG_FILE_DIRECTORY_KEY = "logs";

	public static final Integer MIN_BUFFER_SIZE = 100 ;
	public static final int NUMBER_OF_ERROR_OBJECTS = 10;
	public static final String DEFAULT_LOG_PREFIX = "KonyLogger";
	/**
	 * Log file size bounds span 1024 to 10240 bytes, that is 1 KB to 10 KB.
	 */
	public static final int DEFAULT_MAX_LOGFILE_SIZE_BYTES = 10240;
	public static final int DEFAULT_MIN_LOGFILE_SIZE_BYTES = 1024;
	public static final int DEFAULT_MAX_LOGFILE_PREFIX_LENGTH = 15;
	public static final int DEFAULT_MIN_NUMBER_LOGFILES = 1;
	public static final String DEFAULT_LOG_FILENAME  = "KonyLogger";

	public static final int MIN_LOG_ACCUMULATOR_BYTESLIMIT = 100; //bytes
	public static final int MIN_LOG_ACCUMULATOR_STATEMENTS = 1;
	public static final String DEFAULT_TAG = "Logger";

	/**
	 * These level bounds are read from the LogLevel entries ALL and NONE when this class
	 * initializes, so the range follows whatever values those entries carry.
	 */
	public static final Integer MIN_LOGLEVEL_VALUE = LogLevel.ALL.getLogLevelValue();
	public static final Integer MAX_LOGLEVEL_VALUE = LogLevel.NONE.getLogLevelValue();
	/**
	 * Date-time pattern with milliseconds and a zone offset, written in SimpleDateFormat pattern
	 * letters.
	 */
	public static final String NETWORK_TIMEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

	/**
	 * HTTP header names, one for authorization and one for the device log level.
	 */
	public static final String KONY_FABRIC_AUTHORIZATION_HEADER = "X-Kony-Authorization";
	public static final String DEVICE_LOG_LEVEL_HEADER = "X-KONY-DEVICE-LOG-LEVEL";
}
