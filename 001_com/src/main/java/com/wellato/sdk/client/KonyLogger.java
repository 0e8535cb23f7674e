package com.wellato.sdk.client;

/**
 * The Class KonyLogger.
 * Kony framework logger class for the Kony logging.
 */
public class KonyLogger {
	
	/** The Constant TAG. */
	private static final String TAG = "Kony-SDK";
	
	/** The kony logger instance. */
	private static KonyLogger mKonyLogger = null;

	/** The current SDK log level. */
	private static int sdkLogLevel = KonyLogLevel.ERROR.value();


	
	/**
	 * The Enum KonyLogLevel.
	 */
	public enum KonyLogLevel {
		
		/** Used for VERBOSE. This is non API level method*/
		VERBOSE(2),
		
		/** Used for DEBUG. */
		DEBUG(3),
		
		/** Used for INFO. */
		INFO(4),
		
		/** Used for WARNING. */
		WARN(5),
		
		/** Used for ERROR. */
		ERROR(6),

		/** This is non API level method. */
		ASSERT(7),

		/** Used for NONE. */
		NONE(8);

		/** The int value. */
		private int intValue;

		/**
		 * Instantiates a new kony log level.
		 *
		 * @param intValue the int value
		 */
		private KonyLogLevel(int intValue) {
			this.intValue = intValue;
		}

		/**
		 * Value.
		 *
		 * @return the int
		 */
		int value() {
			return intValue;
		}
	}
	
	/**
	 * Instantiates a new kony logger.
	 */
	public KonyLogger() {
		KonyClient.loadLibs();
	}
	
	/**
	 * Sets the SDK log level.  All logs at or above this level are logged
	 *
	 * @param value, one of the log levels
	 */
	public static void setLogLevelForKonySDK(KonyLogLevel value) {
		int logLevel = value.value();
		if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG))
				android.util.Log.d(TAG, ":::::::::::: Log level set to "
						+ logLevel);
		

		if (mKonyLogger == null) {
			mKonyLogger = new KonyLogger();
		}

		//log level range is 2 to 8. Any level < 2 becomes VERBOSE & > 8 becomes NONE
		if (logLevel < KonyLogLevel.VERBOSE.value()) {
			sdkLogLevel = KonyLogLevel.VERBOSE.value();
			mKonyLogger.setLogLevelJNI(KonyLogLevel.VERBOSE.value());
		} else if (logLevel > KonyLogLevel.NONE.value()) {
			sdkLogLevel = KonyLogLevel.NONE.value();
			mKonyLogger.setLogLevelJNI(KonyLogLevel.NONE.value());
		} else {
			sdkLogLevel = logLevel;
			mKonyLogger.setLogLevelJNI(logLevel);
		}
	}
	
	/** 
	 * This is non API level method used for JNI side logging
	 *
	 * Low-level logging call.
	 * @param priority Android Log priority, one of the log levels
	 * @param tag The tag to lable this log
	 * @param message Log message.
	 */
	public static void println(int priority, String tag, String message) {
		if (priority >= sdkLogLevel) {
			android.util.Log.println(priority, tag, message);
		}
	}

	/** 
	 * This is non API level method used internally for Kony SDK
	 *
	 * Low-level logging call with a Tag of "Kony-SDK"
	 * @param priority Android Log priority, one of the log levels
 	 * @param message Log message.
	 */
	public static void println(int priority, String message) {
		if (priority >= sdkLogLevel) {
			android.util.Log.println(priority, TAG, message);
		}
	}

	/**
	 * Send a log message.
	 * @param tag Tag to label this log
	 * @param message Message to log
	 */
	public static void e(String tag, String message) {
		if (sdkLogLevel <= android.util.Log.ERROR) {
			android.util.Log.e(tag, message);
		}
	}
	
	/**
	 * This API is used to log any errors that might occur in the application; for example, SDK 
	 * failures, application exceptions, developer errors or other exception that you have caught 
	 * in your code.
	 *
	 * @param tag Tag for the log message
	 * @param message Message to be logged
	 * @param exception specific error message for any exception
	 */
	public static void e(String tag, String message, Exception exception) {
		if (sdkLogLevel <= android.util.Log.ERROR) {
			android.util.Log.e(tag, message, exception);
		}
	}

	/**
	 *This API is used to log any errors that might occur in the application; for example, SDK 
	 * failures, application exceptions, developer errors or other exception that you have caught 
	 * in your code. The error message is added to tag "Kony-SDK".
	 *
	 * @param message Message to be logged
	 * @param exception specific error message for any exception
	 */
	public static void e(String message, Exception exception) {
		if (sdkLogLevel <= android.util.Log.ERROR) {
			android.util.Log.e(TAG, message, exception);
		}
	}

	/**
	 * Send a debug log message. This API is used to log any application specific debug messages; for example 
	 * the current state of an application object, or a network connection loss.
	 * @param tag Tag for the log message
	 * @param message Message to be logged
	 */
	public static void d(String tag, String message) {
		if (sdkLogLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, message);
		}
	}

	/**
	 * Send a debug log message. This API is used to log any application specific debug messages; for example 
	 * the current state of an application object, or a network connection loss. 
	 * @param message Message to be logged
	 */
	public static void d(String message) {
		if (sdkLogLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(TAG, message);
		}
	}

	/**
	 * This is non API level method used internally for Kony SDK
	 * Send a verbose log message.
	 * @param tag Tag to label this log
	 * @param message Message to log
	 */
	public static void v(String tag, String message) {
		if (sdkLogLevel <= android.util.Log.VERBOSE) {
			android.util.Log.v(tag, message);
		}
	}

	/**
	 * Send an info log message.
	 * @param tag Tag for the log message
	 * @param message Message to be logged
	 */
	public static void i(String tag, String message) {
		if (sdkLogLevel <= android.util.Log.INFO) {
			android.util.Log.i(tag, message);
		}
	}

	/**
	 * Send a warning log message with an exception.
	 *
	 * @param tag Tag for the log message
	 * @param message Message to be logged
	 * @param exception specific error message for any exception
	 */
	public static void w(String tag, String message, Exception exception) {
		if (sdkLogLevel <= android.util.Log.WARN) {
			android.util.Log.w(tag, message, exception);
		}
	}

	/**
	 * Send a warning log message.
	 *
	 * @param tag Tag for the log message
	 * @param message Message to be logged
	 */
	public static void w(String tag, String message) {
		if (sdkLogLevel <= android.util.Log.WARN) {
			android.util.Log.w(tag, message);
		}
	}

	/**
	 * Checks whether the log level is loggable at the specified log level
	 *
	 * @param tag Tag for the log message
	 * @param logLevel Valid ranges are All @link KonyLogLevel
	 * @return true, if the attribute logs the the specified log level
	 */
	public static boolean isLoggable(String tag, int logLevel) {
		return android.util.Log.isLoggable(tag, logLevel);
	}

	/**
	 * Print the stack trace.
	 *
	 * @param exception the exception
	 */
	public static void printStackTrace(Exception exception) {
		if ((sdkLogLevel != KonyLogLevel.NONE.value())) {
			exception.printStackTrace();
		}

	}
	
	/**
	 * Native call that sets the log level on the native side.
	 */
	private native void setLogLevelJNI(int logLevel);

}
