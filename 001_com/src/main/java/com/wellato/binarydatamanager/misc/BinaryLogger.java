/*
 * Sends this module's log messages through one shared logger facade tagged "BINARY", with a static
 * method for each severity. The facade instance is built and configured once, when the class
 * loads. The level and persistor calls go to static methods on the facade class rather than to
 * that instance.
 */
package com.wellato.binarydatamanager.misc;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;

/**
 * A wrapper on the Logger class
 */
public class BinaryLogger {

    final static String TAG = "BINARY";
    static KonyNativeFacade loggerObj = new KonyNativeFacade(TAG, null);

    static {
        loggerObj.setIndirectionLevel(1);
    }

    public static void setLogLevel(LogLevel loglevel) {
        KonyNativeFacade.setLogLevel(loglevel);
    }

    /**
     * Activates each target in array order; an empty array does nothing, and a null array throws
     * NullPointerException.
     */
    public static void activatePersistors(int[] targets) {
        for (int target : targets) {
            KonyNativeFacade.activatePersistors(target);
        }
    }

    /**
     * Each severity method forwards the message unchanged to the shared instance.
     */
    public static void logDebug(String str) {
        loggerObj.logDebug(str);
    }

    public static void logWarning(String str) {
        loggerObj.logWarning(str);
    }

    public static void logError(String str) {
        loggerObj.logError(str);
    }

    public static void logFatal(String str) {
        loggerObj.logFatal(str);
    }

    public static void logInfo(String str) {
        loggerObj.logInfo(str);
    }

    public static void logTrace(String str) {
        loggerObj.logTrace(str);
    }

}
