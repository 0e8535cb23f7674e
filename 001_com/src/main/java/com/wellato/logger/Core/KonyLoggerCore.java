/*
 * Holds one lazily created logger core that owns a LoggerEngine, and exposes static entry points
 * that each fetch that instance and hand the call to a private method forwarding to the engine.
 * Log calls wrap their arguments in a LogStatement for the engine to process, while configuration,
 * persister, level and listener calls pass straight through. A public static threshold is read by
 * logLevelsCheck so callers can skip work before reaching the engine. Global request parameters
 * bypass the engine: they are validated here, then stored in or read from the NetworkGlobalParams
 * singleton, split by type into headers and query params.
 */
package com.wellato.logger.Core;

import com.wellato.logger.Constants.GlobalRequestParamType;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerCommonUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerEngine.LoggerEngine;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.LoggerException.LoggerExceptionCodes;
import com.wellato.logger.NetworkPersistor.NetworkGlobalParams;
import com.wellato.logger.NetworkPersistor.NetworkPersistorUtil;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;


public final class KonyLoggerCore {

    /**
     * Single shared instance, created on the first successful getInstance call and not replaced
     * afterwards.
     */
    private static KonyLoggerCore konyLogger;
    private LoggerEngine engine;

    /**
     * Minimum level value a statement needs to pass logLevelsCheck, starting at NONE's value; this
     * class only reads it, while setLogLevel changes the engine's level instead.
     */
    public static int logLevel = LogLevel.NONE.getLogLevelValue();

    private KonyLoggerCore() throws LoggerException {
        engine = new LoggerEngine();
    }

    /**
     * The engine is built inside the constructor, so a LoggerException there leaves konyLogger
     * null and skips LoggerExceptionCodes.initialize, and the next call tries again from scratch.
     */
    public static KonyLoggerCore getInstance() throws LoggerException {
        if (konyLogger == null) {
            konyLogger = new KonyLoggerCore();
            LoggerExceptionCodes.initialize();
        }
        return konyLogger;
    }

    /**
     * Lets other code reach the engine directly instead of going through the static wrappers.
     */
    public LoggerEngine getLoggerEngine() {
        return engine;
    }

    /**
     * Passes when the level's value is at least the threshold: with the threshold at 3, a level
     * valued 3 or higher is accepted and one valued 2 is dropped.
     */
    public static boolean logLevelsCheck(LogLevel level) {

        if (level.getLogLevelValue() >= KonyLoggerCore.logLevel)
            return true;
        else
            return false;
    }

    /**
     * Configuration calls also create the instance on demand, so any of them can be the first call
     * into the logger.
     */
    public static void setConfig(LoggerConfig config) throws LoggerException {
        KonyLoggerCore.getInstance().iSetConfig(config);
    }

    private void iSetConfig(LoggerConfig config) throws LoggerException {
        engine.setLoggerConfig(config);
    }

    public static void setClaimsToken(String value) throws LoggerException {
        KonyLoggerCore.getInstance().iSetClaimsToken(value);
    }

    private void iSetClaimsToken(String value) {
        engine.setClaimsToken(value);
    }

    /**
     * Shared by all seven level-specific methods. The first argument is carried into the
     * LogStatement unchanged, and the facade fills it with its logger name. A LoggerException from
     * building or processing the statement is printed to standard output and swallowed, so the
     * public log methods only throw when getInstance fails.
     */
    private void log(String level, LogLevel logLevel, Hashtable<Object, Object> loggerParams) {
        try {
            LogStatement stmt = new LogStatement(level, logLevel, loggerParams);
            engine.processLogStatement(stmt);
        } catch (LoggerException e) {
            System.out.println("Exception in [KonyLoggerCore] [log]");
        }
    }

    /**
     * Each public log method below follows this pattern: get the instance, then call its private
     * counterpart, which fixes the LogLevel passed to log.
     */
    public static void logTrace(String level, Hashtable<Object, Object> loggerParams) throws LoggerException {
        KonyLoggerCore.getInstance().iLogTrace(level, loggerParams);
    }

    private void iLogTrace(String level, Hashtable<Object, Object> loggerParams) {
        log(level, LogLevel.TRACE, loggerParams);
    }

    public static void logPerf(String level, Hashtable<Object, Object> loggerParams) throws LoggerException {
        KonyLoggerCore.getInstance().iLogPerf(level, loggerParams);
    }

    private void iLogPerf(String level, Hashtable<Object, Object> loggerParams) {
        log(level, LogLevel.PERF, loggerParams);
    }

    public static void logWarning(String level, Hashtable<Object, Object> loggerParams) throws LoggerException {
        KonyLoggerCore.getInstance().iLogWarning(level, loggerParams);
    }

    private void iLogWarning(String level, Hashtable<Object, Object> loggerParams) {
        log(level, LogLevel.WARN, loggerParams);
    }

    public static void logError(String level, Hashtable<Object, Object> loggerParams) throws LoggerException {
        KonyLoggerCore.getInstance().iLogError(level, loggerParams);
    }

    private void iLogError(String level, Hashtable<Object, Object> loggerParams) {
        log(level, LogLevel.ERROR, loggerParams);
    }

    public static void logFatal(String level, Hashtable<Object, Object> loggerParams) throws LoggerException {
        KonyLoggerCore.getInstance().iLogFatal(level, loggerParams);
    }

    private void iLogFatal(String level, Hashtable<Object, Object> loggerParams) {
        log(level, LogLevel.FATAL, loggerParams);
    }

    public static void logDebug(String level, Hashtable<Object, Object> loggerParams) throws LoggerException {
        KonyLoggerCore.getInstance().iLogDebug(level, loggerParams);
    }

    private void iLogDebug(String level, Hashtable<Object, Object> loggerParams) {
        log(level, LogLevel.DEBUG, loggerParams);
    }

    public static void logInfo(String level, Hashtable<Object, Object> loggerParams) throws LoggerException {
        KonyLoggerCore.getInstance().iLogInfo(level, loggerParams);
    }

    private void iLogInfo(String level, Hashtable<Object, Object> loggerParams) {
        log(level, LogLevel.INFO, loggerParams);
    }

    public static void setPersisterConfig(IPersistor loggerPersistorConfig) throws LoggerException {
        KonyLoggerCore.getInstance().iSetPersisterConfig(loggerPersistorConfig);
    }

    /**
     * Validation runs before the engine receives the config, so if it throws, the engine's
     * persister setup is left as it was.
     */
    private void iSetPersisterConfig(IPersistor loggerPersistorConfig) throws LoggerException {
        PersisterUtils.isValidPersisterConfig(loggerPersistorConfig);
        engine.setPersisterConfig(loggerPersistorConfig);
    }

    public static void flush() throws LoggerException {
        KonyLoggerCore.getInstance().iFlush();
    }

    private void iFlush() throws LoggerException {
        engine.flush();
    }

    public static void setLogLevel(LogLevel level) throws LoggerException {
        KonyLoggerCore.getInstance().iSetLogLevel(level);
    }

    private void iSetLogLevel(LogLevel level) throws LoggerException {
        engine.setLogLevel(level);
    }

    public static int getLogLevel() throws LoggerException {
        return getInstance().iGetLogLevel();
    }

    public int iGetLogLevel() {
        return engine.getLogLevel();
    }

    /**
     * The code is passed through unchanged; the facade checks it with PersisterUtils before
     * calling here.
     */
    public static void activatePersistor(Integer code) throws LoggerException {
        KonyLoggerCore.getInstance().iActivatePersistor(code);
    }

    private void iActivatePersistor(Integer code) throws LoggerException {
        engine.activatePersistor(code);
    }

    public static void deactivatePersistor(Integer code) throws LoggerException {
        KonyLoggerCore.getInstance().iDeactivatePersistor(code);
    }

    private void iDeactivatePersistor(Integer code) throws LoggerException {
        engine.deactivatePersistor(code);
    }

    public static void subscribeJSLogListener(Object listener) throws LoggerException {
        KonyLoggerCore.getInstance().isubscribeJSLogListener(listener);
    }

    private void isubscribeJSLogListener(Object listener) {
        engine.subscribeJSLogListener(listener);
    }

    public static void unsubscribeJSLogListener() throws LoggerException {
        KonyLoggerCore.getInstance().iunsubscribeJSLogListener();
    }

    private void iunsubscribeJSLogListener() {
        engine.unsubscribeJSLogListener();
    }

    public static void subscribeNativeLogListener(LogListener listener) throws LoggerException {
        KonyLoggerCore.getInstance().isubscribeNativeLogListener(listener);
    }

    private void isubscribeNativeLogListener(LogListener listener) {
        engine.subscribeNativeLogListener(listener);
    }

    public static void unsubscribeNativeLogListener() throws LoggerException {
        KonyLoggerCore.getInstance().iunsubscribeNativeLogListener();
    }

    private void iunsubscribeNativeLogListener() {
        engine.unsubscribeNativeLogListener();
    }

    /**
     * Each call adds a single name/value entry, built in a fresh map, to the store for its type.
     * An argument failing isValidString or a rejected type is logged and ignored rather than
     * thrown.
     */
    public static void setGlobalRequestParam(String paramName, String paramValue, String paramType) {

        LoggerUtils.log("Setting global Request Params");

        if (LoggerCommonUtils.isValidString(paramName) && LoggerCommonUtils.isValidString(paramValue) && LoggerCommonUtils.isValidString(paramType)) {
            if (!(NetworkPersistorUtil.isValidGlobalRequestParamType(paramType))) {
                LoggerUtils.log("ParamType passed is invalid : " + paramType);
                return;
            }

            HashMap<String, String> requestParam = new HashMap<String, String>();
            requestParam.put(paramName, paramValue);

            // Types are matched by exact, case-sensitive comparison with the enum constant names,
            // so a type that passes validation but matches neither name is accepted without
            // storing anything.
            if (paramType.equals(GlobalRequestParamType.headers.name())) {
                NetworkGlobalParams.getInstance().addHeaders(requestParam);
            } else if (paramType.equals(GlobalRequestParamType.queryparams.name())) {
                NetworkGlobalParams.getInstance().addQueryParams(requestParam);
            }
        } else {
            LoggerUtils.log("ParamName, paramValue and paramType cannot be null,undefined or empty.");
        }
    }

    /**
     * Invalid or rejected types get a new empty map; otherwise the result is whatever
     * NetworkGlobalParams returns for that type.
     */
    public static Map<String, String> getGlobalRequestParams(String paramType) {

        LoggerUtils.log("Getting global Request Params");
        Map<String, String> paramsMap = new HashMap<>();
        if (!(LoggerCommonUtils.isValidString(paramType))) {
            LoggerUtils.log("ParamType cannot be null, undefined or empty.");
            return paramsMap;
        }

        if (!(NetworkPersistorUtil.isValidGlobalRequestParamType(paramType))) {
            LoggerUtils.log("ParamType passed is invalid : " + paramType);
            return paramsMap;
        }

        if (paramType.equals(GlobalRequestParamType.headers.name())) {
            paramsMap = NetworkGlobalParams.getInstance().getHeaders();
        } else if (paramType.equals(GlobalRequestParamType.queryparams.name())) {
            paramsMap = NetworkGlobalParams.getInstance().getQueryParams();
        }
        return paramsMap;
    }

    public static void removeGlobalRequestParam(String paramName, String paramType) {

        LoggerUtils.log("Removing global Request Params");

        if (LoggerCommonUtils.isValidString(paramName) && LoggerCommonUtils.isValidString(paramType)) {
            if (!(NetworkPersistorUtil.isValidGlobalRequestParamType(paramType))) {
                LoggerUtils.log("ParamType passed is invalid : " + paramType);
                return;
            }

            if (paramType.equals(GlobalRequestParamType.headers.name())) {
                // Removal is only attempted when some headers are stored; the query-param branch
                // below does the same.
                if (!(NetworkGlobalParams.getInstance().getHeaders().isEmpty()))
                    NetworkGlobalParams.getInstance().removeHeader(paramName);
            } else if (paramType.equals(GlobalRequestParamType.queryparams.name())) {
                if (!(NetworkGlobalParams.getInstance().getQueryParams().isEmpty()))
                    NetworkGlobalParams.getInstance().removeQueryParam(paramName);
            }
        } else {
            LoggerUtils.log("ParamType or paramName cannot be null, undefined or empty.");
        }

    }

    /**
     * Clears both headers and query params with no validation step and no type argument.
     */
    public static void resetGlobalRequestParams() {

        LoggerUtils.log("Resetting global Request Params.");
        NetworkGlobalParams.getInstance().removeHeaders();
        NetworkGlobalParams.getInstance().removeQueryParams();
    }
}
