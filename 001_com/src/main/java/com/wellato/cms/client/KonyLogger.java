package com.wellato.cms.client;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * KonyCMS custom logger class. Wraps com.wellato.logger and Log logging
 */

public class KonyLogger {

	private KonyNativeFacade konyNativeFacadeLogger = null;
	
	private static class LazyLoader {
		private static final KonyLogger INSTANCE = new KonyLogger();
	}

	/**
	 * KonyLogger constructor
	 */
	private KonyLogger() {
		try {
			konyNativeFacadeLogger = new KonyNativeFacade("KonyCMSLogger", null, KonyCMSClient.getContext());
			konyNativeFacadeLogger.setIndirectionLevel(1);
		} catch (Throwable e) {
			Log.wtf("KonyCMSLogger : " , "Error instantiating logger - " + e.getMessage());
		}
	}
	/**
	 * Get Shared Instance of KonyLogger class
	 * 
	 * @return KonyLogger instance
	 */
	public static KonyLogger getSharedInstance() {
		return LazyLoader.INSTANCE;
	}
	/**
	 * Log message with TRACE priority
	 * 
	 * @param message
	 * 
	 */
	public void logTrace(String message) {
		try {
				konyNativeFacadeLogger.logTrace(message);
		} catch (Throwable e) {
			Log.d("KonyCMSLogger : logTrace ", message);
		}
	}
	
	/**
	 * Log message with DEBUG priority
	 * 
	 * @param message
	 */
	public void logDebug(String message) {
		try {
				konyNativeFacadeLogger.logDebug(message);
		} catch (Throwable e) {
			Log.d("KonyCMSLogger : logDebug ", message);
		}
	}
	
	/**
	 * Log message with WARNING priority
	 * 
	 * @param message
	 */
	public void logWarning(String message) {
		try {
				konyNativeFacadeLogger.logWarning(message);
		} catch (Throwable e) {
			Log.w("KonyCMSLogger : logWarning", message);
		}
	}

	/**
	 * Log message with INFO priority
	 * 
	 * @param message
	 */
	public void logInfo(String message) {
		try {
				konyNativeFacadeLogger.logInfo(message);
		} catch (Throwable e) {
			Log.d("KonyCMSLogger : logInfo ", message);
		}
	}

	/**
	 * Log message with ERROR priority
	 * 
	 * @param message
	 */
	public void logError(String message) {
		try {
				konyNativeFacadeLogger.logError(message);
		} catch (Throwable e) {
			Log.e("KonyCMSLogger : logError ", message);
		}
	}
	/**
	 * Log message with ERROR priority
	 * 
	 * @param message
	 *            , exception
	 */
	public void logException(String message , Exception e) {
		try {
			konyNativeFacadeLogger.logError("Exception Message" + message +  e.getMessage());
		    StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    String sStackTrace = sw.toString(); // stack trace as a string
		    konyNativeFacadeLogger.logError("StackTrace" + message + sStackTrace);
	} catch (Throwable t) {
			Log.e("KonyCMSLogger : logError ", t.getMessage());
		}
	}

	/**
	 * Log message with FATAL priority
	 * @param message
	 */
	public void logFatal(String message) {
		try {
				konyNativeFacadeLogger.logFatal(message);
		} catch (Throwable e) {
			Log.w("KonyCMSLogger : logFatal ", message);
		}
	}	

	/**
	 * Set log level to Logger
	 * 
	 * @param logLevel
	 */
	public void setLogLevel(String logLevel) {
		try {
				if (konyNativeFacadeLogger != null) {
					KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(logLevel);
				}
		} catch (Throwable e) {
			Log.w(
					"Log Level Setting",
					"error in setting log level from server response headers");
		}
	}
}
