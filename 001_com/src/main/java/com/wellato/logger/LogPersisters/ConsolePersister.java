/*
 * Writes log statements to Logcat under the app ID. formatAndPersist formats each statement of a
 * list with formatString's false flag, where the network persister passes true, and logs it at the
 * statement's level. A statement that fails to format goes to handleLogFormatException, and the
 * rest of the list is still written.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.util.List;

/** Writes each statement to Logcat, at the Logcat priority of its level, tagged with the app ID. */
public final class ConsolePersister extends BaseLogPersister {

    protected static IPersistor properties = null;

    public ConsolePersister() {
        super();
    }

    // The console persister has no properties; the configuration is only kept
    public static void updateConfig(IPersistor persistorSpecificProperties) {
        properties = persistorSpecificProperties;
    }

    /**
     * Nothing is done per statement; output happens only in formatAndPersist.
     */
    @Override
    public void receivedStatement(LogStatement logStatement) {
        // do nothing
    }

    @Override
    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        for (LogStatement logStatement : logStatements) {
            try {
                // The try sits inside the loop, so one statement that fails to format is reported
                // without dropping the others in the list.
                LoggerUtils.log(LoggerGlobals.getAppID(), logStatement.getLogLevel(), format(logStatement).toString());
            } catch (LogFormatException e) {
                handleLogFormatException(e);
            }
        }
    }

    @Override
    public StringBuilder format(LogStatement logStatement) throws LogFormatException {
        try {
            return LogFormatterUtils.formatString(logStatement, false);
        } catch (LoggerException e) {
            // The error is wrapped with shouldExit false, so a format error is not marked as one
            // that stops the persister.
            throw new LogFormatException(e, false);
        }
    }

    @Override
    public void persist(String toPersist) throws LogPersistException {
        // The already formatted text goes out through the two-argument log call, which takes no
        // level.
        LoggerUtils.log(LoggerGlobals.getAppID(), toPersist);
    }
}
