/*
 * Captures one log event as a record: the constructor stamps the current time, stores the level
 * and logger name, and pulls the message plus optional source metadata out of a parameter map,
 * rejecting the event when no message is present. Device model and device ID are shared by every
 * instance and are computed once in a static initializer when the class is first loaded. Fields
 * are written only during construction, and the getters expose what was captured.
 */
package com.wellato.logger.LoggerEngine;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Date;
import java.util.Hashtable;

public final class LogStatement {

    /**
     * Shared by all statements; it stays empty when no application context existed at class-load
     * time, because the static block never runs again.
     */
    private static String deviceID = "";
    private static String deviceModel = "";

    private Date date;
    private LogLevel logLevel;
    private String logStatement;
    private String sessionID = "";
    private String threadID = "";
    private String fileName = "";
    private String className = "";
    private String methodName = "";
    private String lineNo = "";
    private String _loggerName;

    static {
        // Example: manufacturer M, model X1 and release 12 give "M X1 12".
        deviceModel = Build.MANUFACTURER + ' ' + Build.MODEL + ' ' + Build.VERSION.RELEASE;
        // The context is read only here, so setting it later does not fill deviceID for this
        // class.
        if (LoggerGlobals.getAppContext() == null) {
            LoggerUtils.log(LoggerGlobals.getAppID(), LogLevel.ERROR, "Context is not set ");
        } else {
            ContentResolver contentResolver = LoggerGlobals.getAppContext().getContentResolver();
            deviceID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        }

    }

    /**
     * Throws LoggerException (code 6) from setLogStatement when the map is null, empty or lacks
     * "message"; the timestamp records the moment of construction.
     */
    public LogStatement(String loggerName,LogLevel logLevel, Hashtable<Object, Object> logParameters) throws LoggerException {
        _loggerName = loggerName;
        setDate();
        setLogLevel(logLevel);
        setLogStatement(logParameters);
    }

    public final Date getDate() {
        return date;
    }

    private void setDate() {
        this.date = new Date();
    }

    public final LogLevel getLogLevel() {
        return logLevel;
    }

    private void setLogLevel(final LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public final String getLogStatement() {
        return logStatement;
    }

    /**
     * The message is stored through toString, so a non-string value such as Integer 42 becomes
     * "42". The optional keys are read only after validation passes.
     */
    private void setLogStatement(Hashtable<Object, Object> logParameters) throws LoggerException {
        if (isLogStatementInvalid(logParameters)) {
            throw new LoggerException(6, "logStatement cannot be null or empty.");
        } else {
            this.logStatement = logParameters.get("message").toString();
        }
        checkAndSetSessionID(logParameters);
        checkAndSetThreadID(logParameters);
        checkAndSetFileName(logParameters);
        checkAndSetClassName(logParameters);
        checkAndSetMethodName(logParameters);
        checkAndSetLineNo(logParameters);
    }

    /**
     * Hashtable cannot hold null values, so a null from get means the key is absent, and an absent
     * key leaves the field at its empty-string default; the other checkAndSet methods follow the
     * same rule.
     */
    private void checkAndSetSessionID(Hashtable<Object, Object> logParameters) {
        Object sessionID = logParameters.get("sessionID");
        if (sessionID != null) {
            this.sessionID = sessionID.toString();
        }
    }

    /**
     * The map key is "threadInfo" even though the field is threadID.
     */
    private void checkAndSetThreadID(Hashtable<Object, Object> logParameters) {
        Object threadInfo = logParameters.get("threadInfo");
        if (threadInfo != null) {
            this.threadID = threadInfo.toString();
        }
    }

    private void checkAndSetFileName(Hashtable<Object, Object> logParameters) {
        Object fileName = logParameters.get("fileName");
        if (fileName != null) {
            this.fileName = fileName.toString();
        }
    }

    private void checkAndSetClassName(Hashtable<Object, Object> logParameters) {
        Object className = logParameters.get("className");
        if (className != null) {
            this.className = className.toString();
        }
    }

    private void checkAndSetMethodName(Hashtable<Object, Object> logParameters) {
        Object methodName = logParameters.get("methodName");
        if (methodName != null) {
            this.methodName = methodName.toString();
        }
    }

    private void checkAndSetLineNo(Hashtable<Object, Object> logParameters) {
        Object lineNo = logParameters.get("lineNo");
        if (lineNo != null) {
            this.lineNo = lineNo.toString();
        }
    }

    /**
     * True for a null map, an empty map, or a map without a "message" key; the empty check is only
     * a shortcut, since an empty map also lacks the key.
     */
    private boolean isLogStatementInvalid(Hashtable<Object, Object> logParameters) {
        if (logParameters == null || logParameters.isEmpty()) {
            return true;
        }
        else if (logParameters.get("message") == null) {
            return true;
        }
        return false;
    }

    public String getLoggerName() {
        return _loggerName;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * Returns the class-wide value, which is identical for every instance.
     */
    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getThreadID() {
        return threadID;
    }

    public String getFileName() {
        return fileName;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getLineNo() {
        return lineNo;
    }
}
