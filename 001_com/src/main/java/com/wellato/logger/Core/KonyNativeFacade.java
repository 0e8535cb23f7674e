/*
 * Gives app code an Android-facing logger object. Each instance carries a logger name and a
 * stack-depth offset, and its level methods check the shared threshold, build a Hashtable
 * describing the message and its calling location, and pass it to KonyLoggerCore. Static methods
 * forward configuration, persister activation, level, claims token, listener and global request
 * parameter calls to KonyLoggerCore. Most of them catch exceptions, sending LoggerException to
 * LoggerUtils.handleException and printing or logging the rest. The first instance built with a
 * Context while none is stored records it in LoggerGlobals and installs a default file persister.
 */
package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public final class KonyNativeFacade {

    /**
     * Passed to KonyLoggerCore as the first argument of every log call this instance makes.
     */
    private String _loggerName;
    /**
     * Extra stack frames getDictionary skips when locating the caller; it stays 0 unless
     * setIndirectionLevel is given a positive value.
     */
    private int indirectionLevel = 0;

    private KonyNativeFacade() {
    }

    /**
     * The context and default file persister are only set when no context is stored yet and one is
     * given, so later instances reuse the first context and leave persisters alone. Failures are
     * logged, and the instance keeps its name.
     */
    public KonyNativeFacade(String loggerName, android.content.Context context) {
        try {
            _loggerName = loggerName;
            if (LoggerGlobals.getAppContext() == null && context != null) {
                LoggerGlobals.setAppContext(context);
                setPersisterConfig(new FilePersistorConfig());
            }
        } catch (Exception e) {
            LoggerUtils.log("Error in creating logger instance: " + e.getMessage());
        }
    }

    /**
     * Runs the two-argument constructor first, so any default file persister it installs is in
     * place before the config and the persisters it lists are applied.
     */
    public KonyNativeFacade(String loggerName, LoggerConfig config, android.content.Context context) {
        this(loggerName,context);
        setConfig(config);
    }

    /**
     * A null config is ignored. The config goes to the engine before its persister list. Each
     * listed persister passes through setPersisterConfig, which skips null entries and handles its
     * own LoggerException, so one failing entry does not stop the later ones.
     */
    public static void setConfig(LoggerConfig config) {
        if (config != null) {
            try {
                KonyLoggerCore.setConfig(config);
                if (config.getPersistorList() != null) {
                    for (IPersistor persistConfig : config.getPersistorList()) {
                        setPersisterConfig(persistConfig);
                    }
                }
                LoggerUtils.log("Logger config is set");
            } catch (LoggerException e) {
                LoggerUtils.handleException(e);
            } catch (Exception e) {
                LoggerUtils.log("Error in setting config: " + e.getMessage());
            }
        }
    }

    /**
     * When the code check returns false, nothing further happens; deactivatePersistors below works
     * the same way.
     */
    public static void activatePersistors(int filter) {
        try {
            if (PersisterUtils.isValidActivationDeactivationCode(filter))
                KonyLoggerCore.activatePersistor(filter);

        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void deactivatePersistors(int filter) {
        try {
            if (PersisterUtils.isValidActivationDeactivationCode(filter))
                KonyLoggerCore.deactivatePersistor(filter);

        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLogLevelAndActivateNetworkPersistor(String logLevel) {
        // Case is normalised with Locale.US, so a name such as "debug" becomes "DEBUG" whatever
        // the device locale. A null argument throws NullPointerException here, before the try.
        String loglevel_upper_case = logLevel.toUpperCase(Locale.US);

        // 4 is the network persistor's activation code
        try {
            if (loglevel_upper_case.equals("OFF")) {
                deactivatePersistors(4);
                setLogLevel(LogLevel.NONE);
            } else {
                // An unknown name makes LogLevel.valueOf throw IllegalArgumentException before
                // anything changes, and that is caught below. Both branches activate the network
                // persistor, but the level is only written when it differs from the current one;
                // passing "ERROR" while already at ERROR's value only activates.
                if (getLogLevel() != LogLevel.valueOf(loglevel_upper_case).getLogLevelValue()) {
                    setLogLevel(LogLevel.valueOf(loglevel_upper_case));
                    activatePersistors(4);
                } else {
                    activatePersistors(4);
                }
            }
        } catch (IllegalArgumentException e) {
            LoggerUtils.log(loglevel_upper_case + " passed as an argument is an invalid log level");
        }
    }

    /**
     * The level check comes before getDictionary, so a filtered-out call never captures a stack
     * trace. A null message makes the Hashtable put throw, which is caught and printed below. The
     * other six level methods repeat this pattern with their own LogLevel.
     */
    public void logTrace(String loggerText) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.TRACE))
            return;

        try {
            KonyLoggerCore.logTrace(_loggerName, getDictionary(loggerText));
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logPerf(String loggerText) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.PERF))
            return;

        try {
            KonyLoggerCore.logPerf(_loggerName, getDictionary(loggerText));
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logWarning(String loggerText) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.WARN))
            return;

        try {
            KonyLoggerCore.logWarning(_loggerName, getDictionary(loggerText));
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logError(String loggerText) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.ERROR))
            return;

        try {
            KonyLoggerCore.logError(_loggerName, getDictionary(loggerText));
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logFatal(String loggerText) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.FATAL))
            return;

        try {
            KonyLoggerCore.logFatal(_loggerName, getDictionary(loggerText));
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logDebug(String loggerText) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG))
            return;

        try {
            KonyLoggerCore.logDebug(_loggerName, getDictionary(loggerText));
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logInfo(String loggerText) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.INFO))
            return;

        try {
            KonyLoggerCore.logInfo(_loggerName, getDictionary(loggerText));
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null configs are skipped. setConfig uses this for each listed persister, and it is also used
     * when a Context is first supplied.
     */
    public static void setPersisterConfig(IPersistor loggerConfig) {
        if (loggerConfig != null) {
            try {
                KonyLoggerCore.setPersisterConfig(loggerConfig);
            } catch (LoggerException e) {
                LoggerUtils.handleException(e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void flush() {
        try {
            KonyLoggerCore.flush();
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty tokens are ignored, and only LoggerException is caught here.
     */
    public static void setClaimsToken(String value) {
        if (null != value && !value.isEmpty()) {
            try {
                KonyLoggerCore.setClaimsToken(value);
            } catch (LoggerException e) {
                LoggerUtils.handleException(e);
            }
        }
    }

    public static void setLogLevel(LogLevel level) {

        try {
            KonyLoggerCore.setLogLevel(level);
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Falls back to 0 when fetching the level fails.
     */
    public static int getLogLevel() {
        int logLevel = 0;

        try {
            logLevel = KonyLoggerCore.getLogLevel();
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return logLevel;

    }

    /**
     * Zero and negative values are ignored, so once raised, the offset cannot be set back to 0.
     */
    public void setIndirectionLevel(int indLevel) {
        if (indLevel > 0)
            indirectionLevel = indLevel;
    }

    public int getIndirectionLevel() {
        return indirectionLevel;
    }

    /**
     * Unlike the constructor, this always replaces the stored context and passes a fresh default
     * file persister config, even if one was set before.
     */
    public static void setContext(android.content.Context context) {
        LoggerGlobals.setAppContext(context);
        setPersisterConfig(new FilePersistorConfig());
    }

    public static void subscribeLogListener(LogListener listener) {
        try {
            KonyLoggerCore.subscribeNativeLogListener(listener);
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unsubscribeLogListener() {
        try {
            KonyLoggerCore.unsubscribeNativeLogListener();
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the statement's key/value data: the message, the caller's file, class, method and
     * line, and the current thread's description.
     */
    private Hashtable<Object, Object> getDictionary(String message) {
        Hashtable<Object, Object> dict = new Hashtable<Object, Object>();
        dict.put("message", message);

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The offset of 4 is counted from the top of the stack, where the stack capture,
        // getDictionary and the calling log method sit; indirectionLevel adds one frame per extra
        // wrapper, so a value of 2 reads index 6.
        int desiredStackTraceElement = indirectionLevel + 4;
        StackTraceElement element;
        // On a shorter stack, the location keys are left out entirely rather than filled with
        // defaults.
        if (stackTrace.length > desiredStackTraceElement) {
            element = stackTrace[desiredStackTraceElement];
            String filename = element.getFileName();
            // Hashtable rejects null values, so a missing file name is stored as an empty string.
            filename = (filename == null) ? "" : filename;
            dict.put("fileName",filename);
            dict.put("className", element.getClassName());
            dict.put("methodName", element.getMethodName());
            dict.put("lineNo", element.getLineNumber());
        }

        dict.put("threadInfo",Thread.currentThread().toString());
        return dict;
    }


    /**
     *
     * @param paramName Name of the request param.
     * @param paramValue Value of the request param.
     * @param paramType Can be 'headers' or 'queryparams'.
     */
    public static void setGlobalRequestParam(String paramName, String paramValue, String paramType) {
        // Exceptions are logged and printed rather than rethrown, the same as in the three
        // global-parameter methods below.
        try {
            KonyLoggerCore.setGlobalRequestParam(paramName, paramValue, paramType);
        } catch(Exception e) {
            LoggerUtils.log("Error in setGlobalRequestParam : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     *
     * @param paramType Can be 'headers' or 'queryparams'.
     */
    public static Map<String, String> getGlobalRequestParams(String paramType) {
        Map<String, String> paramsMap = null;
        try {
            // Null comes back only when this call throws; a rejected type yields the empty map
            // from KonyLoggerCore instead.
            paramsMap = KonyLoggerCore.getGlobalRequestParams(paramType);
        } catch(Exception e) {
            LoggerUtils.log("Error in getGlobalRequestParams : " + e.getMessage());
            e.printStackTrace();
        }
        return paramsMap;
    }

    /**
     * @param paramName Name of the request param.
     * @param paramType Can be 'headers' or 'queryparams'.
     */
    public static void removeGlobalRequestParam(String paramName, String paramType) {
        try {
            KonyLoggerCore.removeGlobalRequestParam(paramName, paramType);
        } catch(Exception e) {
            LoggerUtils.log("Error in removeGlobalRequestParam : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This method resets all global Request params.
     */
    public static void resetGlobalRequestParams() {
        try {
            KonyLoggerCore.resetGlobalRequestParams();
        } catch(Exception e) {
            LoggerUtils.log("Error in resetGlobalRequestParams : " + e.getMessage());
            e.printStackTrace();
        }
    }

}
