/*
 * Collects formatted log lines in one shared buffer and sends them to the log ingestion service in
 * chunks. formatAndPersist appends under the buffer's lock and takes the whole buffer out once it
 * reaches the limit in NetworkPersistorUtil; the send then runs outside the lock. networkCallback
 * takes the same lock to put a failed payload back.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.LoggerException.LoggerExceptionCodes;
import com.wellato.logger.NetworkPersistor.NetworkPersistorUtil;
import com.wellato.logger.NetworkPersistor.NetworkService;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;

import java.util.List;

/**
 * Sends statements, formatted with ISO times, to the log ingestion service: it buffers the lines until they reach
 * maxBufferSize bytes, then posts them through NetworkService; a payload whose send failed goes back in front of
 * the buffer and is sent again with the next one.
 */
public final class NetworkLogPersistor extends BaseLogPersister implements NetworkService.CallBack {

    protected static IPersistor properties = null;
    private final StringBuilder buffer = new StringBuilder();

    public NetworkLogPersistor() {
        super();
    }

    // Copies the URL and buffer size into NetworkPersistorUtil, which the sends read
    public static void updateConfig(IPersistor persistorSpecificProperties, NetworkLogPersistor object) {
        properties = persistorSpecificProperties;
        // The cast expects a NetworkPersistorConfig. A null URL or null size leaves the value
        // NetworkPersistorUtil already holds.
        NetworkPersistorConfig config = (NetworkPersistorConfig) persistorSpecificProperties;
        if (config.getURL() != null) NetworkPersistorUtil.setURL(config.getURL());
        if (config.getMaxBufferSize() != null) NetworkPersistorUtil.setMaxBufferSize(config.getMaxBufferSize());
    }

    @Override
    public void receivedStatement(LogStatement logStatement) {
        // do nothing
    }

    @Override
    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        String payload = null;
        synchronized (buffer) {
            for (LogStatement logStatement : logStatements) {
                try {
                    buffer.append(format(logStatement)).append("\n");
                } catch (LogFormatException e) {
                    handleLogFormatException(e);
                }
            }
            // length() counts chars. Example: with a limit of 1000 and 900 chars buffered,
            // appending a 150-char line makes 1050, so all 1050 go out; below the limit nothing is
            // sent and the lines wait for a later batch.
            if (buffer.length() >= NetworkPersistorUtil.getMaxBufferSize()) {
                payload = buffer.toString();
                // The buffer is emptied before the lock is released, so lines appended afterwards
                // start a new payload.
                buffer.setLength(0);
            }
        }
        // Sending outside the synchronized block means the lock is not held during the send call.
        if (payload != null) {
            try {
                persist(payload);
            } catch (LogPersistException e) {
                handleLogPersistException(e);
            }
        }
    }

    @Override
    public StringBuilder format(LogStatement logStatement) throws LogFormatException {
        try {
            return LogFormatterUtils.formatString(logStatement, true);
        } catch (LoggerException e) {
            throw new LogFormatException(e, false);
        }
    }

    @Override
    public void persist(String toPersist) throws LogPersistException {
        NetworkService service = NetworkService.getInstance();
        // The exception is thrown with shouldExit false when there is no NetworkService instance
        // or no URL yet.
        if (service == null || NetworkPersistorUtil.getURL() == null) {
            throw new LogPersistException(new LoggerException(LoggerExceptionCodes.INVALID_URL,
                    "Network persister has no URL or no application context"), false);
        }
        service.send(toPersist, this);
    }

    @Override
    public void networkCallback(Boolean success, String payload) {
        // insert(0, …) puts the older, unsent lines ahead of any newer ones. The limit is not
        // checked here, so the requeued lines go out with the next batch that reaches it.
        if (!success && payload != null) {
            LoggerUtils.log("Network Logger: send failed, the logs are kept for the next send");
            synchronized (buffer) {
                buffer.insert(0, payload);
            }
        }
    }
}
