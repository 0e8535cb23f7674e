/*
 * Routes each log level call to one shared native logging facade, which is built once, with the
 * utility's tag, when the class loads.
 */
package com.wellato.binary.utility;

import com.wellato.logger.Core.KonyNativeFacade;

public class BinaryLogger {

	/**
	 * Set in the static block before any logging method can run, so callers never see it unset.
	 */
	static KonyNativeFacade loggerObj;

	static {
		loggerObj = new KonyNativeFacade(OnDemandUtilityConstants.TAG, null);
		loggerObj.setIndirectionLevel(1);
	}

	public static void logDebug(String message) {
		loggerObj.logDebug(message);
	}

	public static void logWarning(String message) {
		loggerObj.logWarning(message);
	}

	public static void logError(String message) {
		loggerObj.logError(message);
	}

	public static void logFatal(String message) {
		loggerObj.logFatal(message);
	}

	public static void logInfo(String message) {
		loggerObj.logInfo(message);
	}

	public static void logTrace(String message) {
		loggerObj.logTrace(message);
	}

}
