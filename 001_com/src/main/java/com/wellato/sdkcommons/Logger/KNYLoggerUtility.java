/*
 * Hands each log call to one shared KonyNativeFacade logger named "KNYClientCommons" and falls
 * back to android.util.Log when that call throws. The instance is built the first time
 * getSharedInstance runs. If the facade constructor throws, the field stays null, so every later
 * call ends in the catch and goes to Log instead. setLogLevel is static and does not use the
 * instance.
 */
package com.wellato.sdkcommons.Logger;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

/**
 * KNYLoggerUtility is the singleton class intended to be used for all logging purposes.
 * 'KNYClientCommons' is the default logger name for all types of logs - TRACE, DEBUG, WARNING.
 */
public class KNYLoggerUtility {

    private static final String LOG_NAME = "KNYClientCommons";
    private static final String PERF_LOG_NAME = "KNYNetworkCommonsPerf";
    private static final int LOGGING_INDIRECTION_LEVEL = 1;
    private KonyNativeFacade konyNativeFacadeLogger = null;

    /**
     * Catching Throwable here keeps LazyLoader's static initializer from failing; an escaping
     * error would turn every later getSharedInstance call into a class-initialization error.
     */
    private KNYLoggerUtility() {
        try {
            konyNativeFacadeLogger = new KonyNativeFacade(LOG_NAME, null);
            konyNativeFacadeLogger.setIndirectionLevel(LOGGING_INDIRECTION_LEVEL);
        } catch (Throwable e) {
            Log.wtf("KNYLoggerUtility : ", "Error instantiating logger - " + e.getMessage());
        }
    }

    public static KNYLoggerUtility getSharedInstance() {
        return KNYLoggerUtility.LazyLoader.INSTANCE;
    }

    /**
     * INSTANCE is created only when this holder class is first loaded, on the first
     * getSharedInstance call. JVM class initialization makes that happen once, even across
     * threads.
     */
    private static class LazyLoader {
        private static final KNYLoggerUtility INSTANCE = new KNYLoggerUtility();
    }

    /**
     * Trace and info have no matching android.util.Log level in the fallback, so both go to Log.d.
     */
    public void logTrace(String msg) {
        try {
            konyNativeFacadeLogger.logTrace(msg);
        } catch (Throwable e) {
            Log.d("KNYLoggerUtility",msg);
        }
    }

    public void logDebug(String msg) {
        try {
            konyNativeFacadeLogger.logDebug(msg);
        } catch (Throwable e) {
            Log.d("KNYLoggerUtility",msg);
        }
    }

    public void logWarning(String msg) {
        try {
            konyNativeFacadeLogger.logWarning(msg);
        } catch (Throwable e) {
            Log.w("KNYLoggerUtility",msg);
        }
    }

    public void logInfo(String msg) {
        try {
            konyNativeFacadeLogger.logInfo(msg);
        } catch (Throwable e) {
            Log.d("KNYLoggerUtility",msg);
        }
    }

    public void logError(String msg) {
        try {
            konyNativeFacadeLogger.logError(msg);
        } catch (Throwable e) {
            Log.e("KNYLoggerUtility",msg);
        }
    }

    public void logFatal(String msg) {
        try {
            konyNativeFacadeLogger.logFatal(msg);
        } catch (Throwable e) {
            Log.w("KNYLoggerUtility",msg);
        }
    }

    public void logPerformance(String msg) {
        // Performance logs are written at info level
        logInfo(msg);
    }

    /**
     * Failures are logged under the "Log Level Setting" tag and swallowed, so a bad level string
     * leaves the current level in place.
     */
    public static void setLogLevel(String aLogLevel) {
        try {
            KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(aLogLevel);
        } catch (Throwable e) {
            Log.e("Log Level Setting", "error in setting log level from server response headers");
        }
    }
}
