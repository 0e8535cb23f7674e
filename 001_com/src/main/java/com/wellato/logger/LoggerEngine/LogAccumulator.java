/*
 * Sits between LogFilter and the persisters. processLogStatement first tells each persister about
 * the statement, then buffers it and adds its UTF-8 byte count. flush swaps in a new list and
 * hands the old one, wrapped in a Hashtable, to each persister. Both methods are synchronized on
 * the accumulator, so the list, the count and the limits change under one lock.
 */
package com.wellato.logger.LoggerEngine;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.LoggerException.LoggerExceptionCodes;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Buffers the statements that pass the filter and hands them, as one batch, to every registered persister when
 * their messages reach bytesLimit bytes or their count reaches statementsLimit, or on flush.
 */
public final class LogAccumulator {

    /**
     * Iteration in processLogStatement and flush works on a snapshot, so subscribe and
     * unsubscribe, which don't take the lock, can run at the same time.
     */
    private final List<ILogAccumulatorListener> registeredPersisters = new CopyOnWriteArrayList<ILogAccumulatorListener>();
    private List<LogStatement> statements = new ArrayList<LogStatement>();
    private int bytes = 0;
    private int bytesLimit = LoggerConstants.DEFAULT_SIZE_OF_LOGS_IN_MEMORY;
    private int statementsLimit = LoggerConstants.DEFAULT_COUNT_OF_LOGS_IN_MEMORY;

    public LogAccumulator(LoggerConfig config) throws LoggerException {
        updateConfig(config);
    }

    public List<ILogAccumulatorListener> getRegisteredPersisters() {
        return registeredPersisters;
    }

    /**
     * A null config or a null field keeps the current limit. Both values are checked before either
     * is stored, so if throwLoggerException throws, neither limit changes.
     */
    public synchronized void updateConfig(LoggerConfig config) throws LoggerException {
        if (config == null) return;
        Integer newBytesLimit = config.getBytesLimit();
        Integer newStatementsLimit = config.getStatementsLimit();
        if (newBytesLimit != null && newBytesLimit < LoggerConstants.MIN_LOG_ACCUMULATOR_BYTESLIMIT) {
            LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_BYTESLIMIT_VALUE, "bytesLimit below " + LoggerConstants.MIN_LOG_ACCUMULATOR_BYTESLIMIT);
        }
        if (newStatementsLimit != null && newStatementsLimit < LoggerConstants.MIN_LOG_ACCUMULATOR_STATEMENTS) {
            LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_STATEMENTSCOUNT_VALUE, "statementsLimit below " + LoggerConstants.MIN_LOG_ACCUMULATOR_STATEMENTS);
        }
        if (newBytesLimit != null) bytesLimit = newBytesLimit;
        if (newStatementsLimit != null) statementsLimit = newStatementsLimit;
    }

    public void subscribeListener(ArrayList<ILogAccumulatorListener> persisters) {
        for (ILogAccumulatorListener persister : persisters) {
            // Persisters already registered are skipped, so one that is subscribed twice still
            // gets each batch once.
            if (!registeredPersisters.contains(persister)) registeredPersisters.add(persister);
        }
    }

    public void unsubscribeListener(ArrayList<ILogAccumulatorListener> persisters) {
        registeredPersisters.removeAll(persisters);
    }

    public synchronized void processLogStatement(LogStatement logStatement) throws LoggerException {
        for (ILogAccumulatorListener persister : registeredPersisters) {
            persister.receivedStatement(logStatement);
        }
        statements.add(logStatement);
        // Example: with bytesLimit 1000, statementsLimit above 3, and messages of 400, 400 and 300
        // bytes, the third makes 1100, so flush runs with all three.
        bytes += logStatement.getLogStatement().getBytes(StandardCharsets.UTF_8).length;
        if (bytes >= bytesLimit || statements.size() >= statementsLimit) {
            flush();
        }
    }

    public synchronized void flush() {
        // Nothing is sent when the buffer is empty, so persisters never get an empty batch.
        if (statements.isEmpty()) return;
        Hashtable<Object, Object> batch = new Hashtable<Object, Object>();
        batch.put(LoggerConstants.LOG_STATEMENTS_KEY, statements);
        // The list is replaced rather than cleared, because the batch still holds the old list for
        // the persisters to read.
        statements = new ArrayList<LogStatement>();
        bytes = 0;
        for (ILogAccumulatorListener persister : registeredPersisters) {
            persister.flushEventReceived(batch);
        }
    }
}
