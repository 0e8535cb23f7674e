/*
 * Wires the logging pipeline: each engine builds a log filter and a log accumulator from one
 * config and subscribes the accumulator to the filter, so statements given to processLogStatement
 * pass through the filter first and then reach the accumulator and whatever persisters it has
 * subscribed. Persisters are chosen by a bitmask (1 file, 2 console, 4 network) through
 * PersisterFactory, which hands back shared instances, and native and JS callback listeners are
 * attached the same way. Applying a new config updates the accumulator, LoggerGlobals, the filter
 * level and the active persisters, in that order. Persister threads started here are tracked so
 * that shutdown can interrupt and join them.
 */
package com.wellato.logger.LoggerEngine;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogPersisters.BaseLogPersister;
import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogUtils.LoggerConfigUtils;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.NetworkPersistor.NetworkPersistorUtil;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.ArrayList;
import java.util.List;

public final class LoggerEngine {
    private LogFilter logFilter = null;
    private LogAccumulator logAccumulator = null;

    private LoggerConfig config = new LoggerConfig();
    /**
     * Threads started by startPersisterThread; shutdown walks this list.
     */
    private List<Thread> registeredPersistersThreads = new ArrayList<Thread>();

    /**
     * If either constructor throws, the exception goes to LoggerUtils.handleException and the
     * fields not yet assigned stay null. processLogStatement then fails with code 5, while flush
     * and setPersisterConfig report code 4 through checkLogAccumulator.
     */
    public LoggerEngine() {
        try {
            this.logAccumulator = new LogAccumulator(config);
            this.logFilter = new LogFilter(config);
            logFilter.subscribeLogFilterListener(this.logAccumulator);
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
    }

    public final LogFilter getFilter() {
        return this.logFilter;
    }

    public final List<ILogAccumulatorListener> getLogAccumulator() {
        return this.logAccumulator.getRegisteredPersisters();
    }

    public final LoggerConfig getLoggerConfig() {
        return config;
    }

    /**
     * A null config, or one whose isOverrideConfig is false, is ignored without notice and the
     * current config stays in place.
     */
    public void setLoggerConfig(LoggerConfig config) throws LoggerException {
        if (config != null && config.isOverrideConfig()) {
            iSetLoggerConfig(config);
        }
    }

    /**
     * The new config replaces the stored reference and is pushed to the accumulator first. The
     * later steps each apply only non-null fields, so any unset value keeps its previous global
     * setting.
     */
    private void iSetLoggerConfig(LoggerConfig config) throws LoggerException {
        this.config = config;
        this.logAccumulator.updateConfig(config);
        setFormatConfig(config);
        setAppInfoConfig(config);
        setLogLevel(config);
        activatePersistors(config);
    }

    private void setAppInfoConfig(LoggerConfig config) {
        if (config == null) return;
        if (config.getAppID() != null) {
            LoggerGlobals.setAppID(config.getAppID());
        }
        if (config.getAppVersion() != null) {
            LoggerGlobals.setAppVersion(config.getAppVersion());
        }
        if (config.getSessionID() != null) {
            LoggerGlobals.setSessionId(config.getSessionID());
        }
    }

    private void setFormatConfig(LoggerConfig config) {
        if (config == null) return;
        if (config.getTimeZone() != null) {
            LoggerGlobals.setTimeZone(config.getTimeZone());
        }
        // An invalid time format is dropped and the previous global format stays.
        if ((config.getTimeFormat() != null) && LoggerConfigUtils.validateTimeFormat(config.getTimeFormat())) {
            LoggerGlobals.setTimeFormat(config.getTimeFormat());
        }
    }

    private void setLogLevel(LoggerConfig config) {
        if (config == null) return;
        if (config.getLogLevel() != null) {
            setLogLevel(config.getLogLevel());
        }

    }

    /**
     * Any exception raised while activating is printed and swallowed, so setLoggerConfig still
     * completes.
     */
    private void activatePersistors(LoggerConfig config) {
        try {
            if (config != null && config.getActivatedPersistorList() != null) {
                activatePersistor(config.getActivatedPersistorList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClaimsToken(String claims_token) {
        NetworkPersistorUtil.setClaimsToken(claims_token);
    }

    /**
     * Code 5 means the constructor did not manage to build the filter.
     */
    public final void processLogStatement(LogStatement logStatement) throws LoggerException {
        if (this.logFilter == null) {
            throw new LoggerException(5, "[LoggerEngine][processLogStatement]");
        }
        this.logFilter.proccessLogStatement(logStatement);
    }

    /**
     * Each live thread is interrupted and then joined, so this call waits for each one to end. If
     * the calling thread is interrupted during a join, LoggerUtils.handleInterruptedException
     * handles it and the loop moves on to the next thread.
     */
    public final void shutdown() throws LoggerException {
        LoggerUtils.log("Logger", "Logger Engine shutdown called");
        for (Thread persisterThread : registeredPersistersThreads) {
            try {
                if (persisterThread.isAlive()) {
                    persisterThread.interrupt();
                    persisterThread.join();
                }
            } catch (InterruptedException e) {
                LoggerUtils.handleInterruptedException(e);
            }
        }


    }

    /**
     * The thread is recorded before it starts, so shutdown can find it.
     */
    public void startPersisterThread(BaseLogPersister persister) {
        Thread persisterThread = new Thread(persister);
        registeredPersistersThreads.add(persisterThread);
        persisterThread.start();
    }

    /**
     * Only stores the persister settings in PersisterFactory and does not subscribe the persister;
     * activatePersistor does that.
     */
    public final void setPersisterConfig(IPersistor persisterConfig) throws LoggerException {
        LoggerUtils.log("Logger", "Adding Persister in LoggerEngine");
        checkLogAccumulator("Add Persister Called before Setting LogAccumulator");
        PersisterFactory.updatePersistorConfig(persisterConfig);
    }

    private void subscribeListener(ArrayList<ILogAccumulatorListener> persister) {
        this.logAccumulator.subscribeListener(persister);
    }

    private void unsubscribeListeners(ArrayList<ILogAccumulatorListener> jsPersisters) {
        this.logAccumulator.unsubscribeListener(jsPersisters);
    }

    public void flush() throws LoggerException {
        checkLogAccumulator("Flush Called before Setting LogAccumulator");
        this.logAccumulator.flush();
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logFilter.setLogLevel(logLevel);
    }

    private void checkLogAccumulator(String msg) throws LoggerException {
        if (this.logAccumulator == null) {
            LoggerUtils.throwLoggerException(4, msg);
        }
    }

    public int getLogLevel() {
        return this.logFilter.getLogLevel();
    }

    /**
     * Example: persisters = 3 first creates the log dump location and then subscribes console and
     * file; 4 subscribes only network. Bits the factory does not check are ignored.
     */
    public void activatePersistor(int persisters) {
        // Bit 1 is the file persister
        if ((persisters & 1) == 1) {
            LoggerUtils.createLogsDumpLocation(LoggerUtils.getLogsDumpLocation());
        }
        this.subscribeListener(PersisterFactory.getPersistorList(persisters));
    }

    /**
     * The factory returns the same shared instances it gave out on activation, so the objects
     * removed here are the ones subscribed earlier.
     */
    public void deactivatePersistor(int persisters) {
        this.unsubscribeListeners(PersisterFactory.getPersistorList(persisters));
    }

    public void subscribeJSLogListener(Object jsCallback) {
        this.subscribeListener(PersisterFactory.getJSCallbackLogPersistor(jsCallback));
    }

    /**
     * Passing null clears the callback on the shared JS persister before that persister is
     * unsubscribed.
     */
    public void unsubscribeJSLogListener() {
        this.unsubscribeListeners(PersisterFactory.getJSCallbackLogPersistor(null));
    }

    public void subscribeNativeLogListener(LogListener logListener) {
        this.subscribeListener(PersisterFactory.getNativeCallbackLogPersistor(logListener));
    }

    public void unsubscribeNativeLogListener() {
        this.unsubscribeListeners(PersisterFactory.getNativeCallbackLogPersistor(null));
    }
}
