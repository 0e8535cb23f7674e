/*
 * Hands each formatted batch to a registered LogListener instead of writing it. formatAndPersist
 * turns every statement into a string, collects them in a list, and calls listen once per batch.
 * Listener exceptions are logged, and the batch is neither retried nor kept. With no listener set,
 * the formatted batch is simply dropped. persist and receivedStatement are no-ops.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.LogListener;

import java.util.ArrayList;
import java.util.List;

public final class NativeCallbackLogPersister extends BaseLogPersister {

    LogListener logListener;

    //constructor
    public NativeCallbackLogPersister(){
        super();
    }

    public void setLogListener(LogListener aLogListener){
        this.logListener = aLogListener;
    }

    public LogListener getLogListener(){
        return this.logListener;
    }

    @Override
    public void receivedStatement(LogStatement logStatement){
        return;
    }

    @Override
    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        List<String> formatedLogs = new ArrayList<String>();
        for(LogStatement logs:logStatements) {
            // A format failure here throws out of the method, so no part of the batch reaches the
            // listener.
            formatedLogs.add(format(logs).toString());
        }
        // Copied to a local so a concurrent setLogListener cannot change it between the null check
        // and the call.
        LogListener listener = this.logListener;
        if(listener != null){
            try
            {
                listener.listen(formatedLogs);
            }
            catch (Exception e) {
                LoggerUtils.log("Exception occured while executing native callback "+e.toString());
            }
        }
    }

    @Override
    public StringBuilder format(LogStatement logStatement) throws LogFormatException {
        try {
			return LogFormatterUtils.formatString(logStatement,false);
		} catch (LoggerException e) {
			throw new LogFormatException(e, false);
        }
    }

    @Override
    public void persist(String logStatementsToPersist) throws LogPersistException {
        // Nothing to write, because output goes through the listener in formatAndPersist.
        return;
    }
}
