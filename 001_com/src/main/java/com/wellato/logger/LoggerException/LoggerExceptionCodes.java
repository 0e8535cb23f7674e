/*
 * Maps integer logger error codes to message strings. Public int constants name each code.
 * initialize fills one shared static Hashtable with code-to-message pairs. getString looks a code
 * up, builds the table first if it is still null, and substitutes a fixed fallback string when a
 * code has no entry. The map field is public and static, so every caller reads and can change the
 * same table.
 */
package com.wellato.logger.LoggerException;

import java.util.Hashtable;

/**
 * Exception codes map. Allows retrieval of string values for the respective
 * exception codes.
 */
public final class LoggerExceptionCodes {

	/**
	 * Codes are grouped loosely by range: single digits for engine state, 100s for logger
	 * configuration, 200s for persister settings, 300s for formatting and file I/O, and 400s for
	 * context. Each value must stay unique because it is the Hashtable key. Two constants sharing
	 * a number would make the later put in initialize overwrite the earlier message.
	 */
	public static final int KEY_NOTFOUND = 1;
	public static final int KEY_VALUE_TYPE_MISMATCH = 2;
	public static final int LOGGER_ENGINE_NOT_INITIALIZED = 3;
	public static final int LOGACCUMULATOR_NOT_INITIALIZED = 4;
	public static final int LOGFILTER_NOT_INITIALIZED = 5;
	public static final int LOG_STATEMENT_NOT_INITIALIZED = 6;
	public static final int EMPTY_LOG_STATEMENT = 7;
	public static final int THREAD_INTERRUPTED_EXCEPTION = 10;
	/**
	 * Although this code sits with the single-digit engine codes, its value falls in the 100s
	 * configuration range. Look up codes by value, not by where they appear in the list.
	 */
	public static final int INVALID_LOGLEVEL_VALUE = 105;

	public static final int INVALID_FILTER_CONFIG = 101;
	public static final int INVALID_ACCUMULATOR_CONFIG = 102;
	public static final int LOGGER_CONFIG_KEY_VALUE_NOTFOUND = 103;
	public static final int LOGGER_CONFIG_KEY_VALUE_TYPE_MISMATCH = 104;
	public static final int INVALID_LOGGER_CONFIG = 100;

	public static final int INAVLID_PERSISTER_CONFIG = 200;
	public static final int INAVLID_PERSISTER_TYPE_VALUE = 201;
	public static final int PERSISTER_KEY_VALUE_NOTFOUND = 203;
	public static final int PERSISTER_KEY_VALUE_TYPE_MISMATCH = 204;
	public static final int INVALID_PERSISTER_TYPE = 205;
	public static final int PERSISTER_PROPERTIES_NOTFOUND = 206;
	public static final int INVALID_MAX_LOGFILE_SIZE = 207;
	public static final int INVALID_MAX_LOGFILES = 208;
	public static final int INVALID_DUMPLOCATION = 209;
	public static final int INVALID_FILENAME_PREFIX = 210;
	public static final int INVALID_LOGNAME = 211;
	public static final int INVALID_TIMEZONE_FORMAT = 212;
	public static final int INVALID_TIMEZONE_PREFERENCE = 213;
	public static final int PERSISTER_KEY_NOTFOUND = 214;
	public static final int PERSISTER_PROPERTIES_NULL = 215;
	public static final int INVALID_URL = 216;
	public static final int INVALID_BUFFER_SIZE = 217;
	/**
	 * These two values are in the 100s range even though they are listed with the persister codes.
	 * A new code must not reuse 107 or 108.
	 */
	public static final int INVALID_BYTESLIMIT_VALUE = 107;
	public static final int INVALID_STATEMENTSCOUNT_VALUE = 108;

	public static final int FORMAT_ERROR = 301;
	public static final int PERSIST_ERROR = 302;
	public static final int FILE_LOG_PERSISTER_IO_EXCEPTION = 303;
	public static final int FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION = 304;
	public static final int FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION = 305;
	public static final int FILE_LOG_PERSISTER_FOLDERS_NOT_CREATED = 306;
	public static final int APPCONTEXT_CANNOT_BE_NULL = 401;

	/** map that stores <code, strings> key pairs for exception codes and error strings */
	public static Hashtable<Integer, String> exceptionsMap;

	/**
	 * private constructor
	 */
	private LoggerExceptionCodes() {
	}

	/**
	 * Initializes the errors hash map
	 */
	public static void initialize() {
		// Each call allocates a fresh table and swaps the reference. Any entries added to the
		// public map from outside are discarded, and calling it again restores exactly the
		// defaults below. Hashtable rejects null keys and values, so every put here needs a
		// non-null message.
		exceptionsMap = new Hashtable<Integer, String>();

		exceptionsMap.put(KEY_NOTFOUND, "Key Not Found");
		exceptionsMap.put(KEY_VALUE_TYPE_MISMATCH, "Key Value Type Mismatch");

		exceptionsMap.put(LOGGER_ENGINE_NOT_INITIALIZED, "LOGGER_ENGINE_NOT_INITIALIZED");
		exceptionsMap.put(LOGACCUMULATOR_NOT_INITIALIZED, "LOGACCUMULATOR_NOT_INITIALIZED");
		exceptionsMap.put(LOGFILTER_NOT_INITIALIZED, "LOGFILTER_NOT_INITIALIZED");
		exceptionsMap.put(LOG_STATEMENT_NOT_INITIALIZED, "LOG_STATEMENT_NOT_INITIALIZED");
		exceptionsMap.put(EMPTY_LOG_STATEMENT, "EMPTY_LOG_STATEMENT");
		exceptionsMap.put(THREAD_INTERRUPTED_EXCEPTION, "THREAD_INTERRUPTED_EXCEPTION");
		exceptionsMap.put(INVALID_LOGLEVEL_VALUE, "INVALID LOGLEVEL VALUE");

		exceptionsMap.put(INAVLID_PERSISTER_CONFIG, "INAVLID_PERSISTER_CONFIG");
		exceptionsMap.put(INAVLID_PERSISTER_TYPE_VALUE, "INAVLID_PERSISTER_TYPE_VALUE");
		exceptionsMap.put(PERSISTER_KEY_VALUE_NOTFOUND, "PERSISTER_KEY_VALUE_NOTFOUND");
		exceptionsMap.put(PERSISTER_KEY_VALUE_TYPE_MISMATCH, "PERSISTER_KEY_VALUE_TYPE_MISMATCH");
		exceptionsMap.put(INVALID_PERSISTER_TYPE, "INVALID_PERSISTER_TYPE");
		exceptionsMap.put(PERSISTER_PROPERTIES_NOTFOUND, "PERSISTER_PROPERTIES_NOTFOUND");
		exceptionsMap.put(INVALID_MAX_LOGFILE_SIZE, "INVALID_MAX_LOGFILE_SIZE");
		exceptionsMap.put(INVALID_MAX_LOGFILES, "INVALID_MAX_LOGFILES");
		exceptionsMap.put(INVALID_DUMPLOCATION, "INVALID_DUMPLOCATION");
		exceptionsMap.put(INVALID_FILENAME_PREFIX, "INVALID_FILENAME_PREFIX");
		exceptionsMap.put(INVALID_LOGNAME, "INVALID_LOGNAME");
		exceptionsMap.put(INVALID_TIMEZONE_FORMAT, "INVALID_TIMEZONE_FORMAT");
		exceptionsMap.put(INVALID_TIMEZONE_PREFERENCE, "INVALID_TIMEZONE_PREFERENCE");
		exceptionsMap.put(PERSISTER_KEY_NOTFOUND, "PERSISTER_KEY_NOTFOUND");
		exceptionsMap.put(PERSISTER_PROPERTIES_NULL, "PERSISTER_PROPERTIES_NULL");

		exceptionsMap.put(FORMAT_ERROR, "FORMAT_ERROR");
		exceptionsMap.put(PERSIST_ERROR, "PERSIST_ERROR");
		exceptionsMap.put(FILE_LOG_PERSISTER_IO_EXCEPTION, "FILE_LOG_PERSISTER_IO_EXCEPTION");
		exceptionsMap.put(FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION, "FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION");
		exceptionsMap.put(FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION, "FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION");
		// A few messages are readable sentences rather than copies of the constant name. Callers
		// should treat the text as display-only and compare codes, not strings.
		exceptionsMap.put(APPCONTEXT_CANNOT_BE_NULL, "APPLICATION CONTEXT CANNOT BE NULL");
		exceptionsMap.put(FILE_LOG_PERSISTER_FOLDERS_NOT_CREATED, "FOLDERS REQUIRED FOR FILE PERSISTER ARE NOT CREATED");
		exceptionsMap.put(INVALID_URL, "INVALID_URL");
		exceptionsMap.put(INVALID_BUFFER_SIZE, "INVALID_BUFFER_SIZE");

	}

	/**
	 * Returns the corresponding error string for the passed error key.
	 * 
	 * @param errorKey
	 *            the error key
	 * @return the error string corresponding the given key
	 */
	public static String getString(int errorKey) {
		// Lazy setup means callers need not call initialize first. Once the map exists, later
		// calls reuse it without rebuilding.
		if (exceptionsMap == null) {
			initialize();
		}
		// The int is autoboxed to an Integer to match the map's key type. For example,
		// getString(303) finds the entry put for FILE_LOG_PERSISTER_IO_EXCEPTION and returns that
		// text.
		Integer key = errorKey;
		String retValue = exceptionsMap.get(key);

		// Any code without an entry, such as a negative number or a constant never put in
		// initialize, yields the fixed fallback. Callers therefore never receive null, but they
		// also cannot tell an unknown code apart by a null check.
		if (retValue == null) {
			retValue = "A";
		}

		return retValue;
	}
}
