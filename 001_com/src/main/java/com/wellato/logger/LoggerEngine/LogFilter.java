package com.wellato.logger.LoggerEngine;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyLoggerCore;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

/** Passes on to the LogAccumulator the statements whose level is at least the logger's level. */
public final class LogFilter {

    private LogAccumulator listener;
    private LogLevel logLevel = LogLevel.NONE;

    public LogFilter(LoggerConfig config) throws LoggerException {
        if (config != null && config.getLogLevel() != null) {
            setLogLevel(config.getLogLevel());
        }
    }

    public void subscribeLogFilterListener(LogAccumulator logAccumulator) {
        this.listener = logAccumulator;
    }

    public void proccessLogStatement(LogStatement logStatement) throws LoggerException {
        if (logStatement.getLogLevel().getLogLevelValue() >= logLevel.getLogLevelValue() && listener != null) {
            listener.processLogStatement(logStatement);
        }
    }

    // The facades check KonyLoggerCore.logLevel before building a statement: it follows this level
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        KonyLoggerCore.logLevel = logLevel.getLogLevelValue();
    }

    public int getLogLevel() {
        return logLevel.getLogLevelValue();
    }
}
