/*
 * Delivers each formatted batch to a script callback instead of writing it anywhere.
 * formatAndPersist formats every statement into a Vector of strings and calls the listener's
 * execute with that vector as the single argument. The listener is stored untyped and cast to
 * Function only at call time, so a non-Function object fails there and the failure is only logged.
 * persist and receivedStatement do nothing.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.solvavo.vm.Function;

import java.util.List;
import java.util.Vector;

public class JSCallbackLogPersister extends BaseLogPersister {

    Object logListener;

    //constructor
    public JSCallbackLogPersister(){
        super();
    }

    public void setLogListener(Object function){
        this.logListener = function;
    }

    public Object getLogListener(){
        return this.logListener;
    }

    @Override
    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        Vector arg = new Vector();
        for(LogStatement logs : logStatements) {
            // There is no per-statement handling, so one LogFormatException ends the method and
            // the whole batch goes undelivered.
            arg.add(format(logs).toString());
        }

        // Read once so the null check and the call use the same listener even if setLogListener
        // runs concurrently.
        Object listener = this.logListener;
        if(listener != null){
            try
            {
                // The Vector is passed as the only element of the argument array.
                Object[] cbData = {arg};
                ((Function)listener).execute(cbData);
            } catch (Exception e) {
                LoggerUtils.log("Exception occured while executing js callback "+e.toString());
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
        // Delivery happens through the callback in formatAndPersist, so there is nothing to write.
        return;
    }

    @Override
    public void receivedStatement(LogStatement logStatement) throws LoggerException {
        return;
    }
}
