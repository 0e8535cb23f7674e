/*
 * Runs one background thread per persister that takes flushed batches from a PersisterQueue and
 * hands each batch's "logStatements" list to the subclass's formatAndPersist. flushEventReceived
 * is the producer side and enqueues under the instance lock. run is the consumer and loops on
 * dequeue until the thread is interrupted. Subclasses supply formatting and output. The two handle
 * methods either rethrow an exception flagged to exit, which abandons the rest of the current
 * batch, or report it and let the batch continue.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Hashtable;
import java.util.List;

public abstract class BaseLogPersister implements ILogAccumulatorListener, Runnable {
    protected PersisterQueue queue = null;
    Thread persisterThread = null;

    public BaseLogPersister() {
        queue = new PersisterQueue();
        // The queue must exist before the thread starts, because run reads it straight away.
        persisterThread = new Thread(this);
        persisterThread.setName(this.getClass().getName());
        persisterThread.start();
    }

    @Override
    public synchronized void flushEventReceived(Hashtable<Object, Object> dequeuedStatements) {
        queue.enqueue(dequeuedStatements);
    }

    @Override
    public void run() {
        // Thread.interrupted clears the flag. The loop ends either here or through the
        // InterruptedException raised while blocked in dequeue.
        while (!Thread.interrupted()) {
            try {
                Hashtable<Object, Object> dequeuedStatements = queue.dequeue();
                if(dequeuedStatements!=null) {
                    // A LoggerException from a batch is reported below and the loop goes on with
                    // the next batch, so one failing batch does not stop the thread.
                    persistContext(dequeuedStatements);
                }
            }
            catch (LoggerException e) {
                LoggerUtils.handleException(e);
            }
            catch (InterruptedException e) {
                LoggerUtils.log("Persister Queue Dequeue Interrupted");
                break;
            }
        }
    }

    private void persistContext(Hashtable<Object, Object> dequeuedStatements) throws LoggerException {
        // Unchecked cast of the "logStatements" entry. If the key is absent, null is passed on to
        // formatAndPersist.
        List<LogStatement> logStatements = (List<LogStatement>) dequeuedStatements.get("logStatements");
        formatAndPersist(logStatements);
    }

    public abstract void formatAndPersist(List<LogStatement> logStatements) throws LoggerException;

    public abstract StringBuilder format(LogStatement logStatements) throws  LogFormatException;

    public abstract void persist(String toPersist) throws LogPersistException;

    protected void handleLogFormatException(LogFormatException logFormatException) throws LoggerException {
        // An exception flagged to exit propagates to the caller (ultimately run). Otherwise it is
        // reported here and the caller carries on with the next statement.
        if(logFormatException.shouldExit()){
            throw logFormatException;
        }
        LoggerUtils.handleException(logFormatException);
    }

    protected void handleLogPersistException(LogPersistException logPersistException) throws LoggerException {
        if(logPersistException.shouldExit()){
            throw logPersistException;
        }
        LoggerUtils.handleException(logPersistException);
    }
}
