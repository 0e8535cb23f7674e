package com.wellato.logger.LogPersisters;

import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Hashtable;

/** A persister as the LogAccumulator sees it: it is told of each statement, and handed each batch. */
public interface ILogAccumulatorListener {

	/** A batch: {"logStatements": List<LogStatement>}. */
	void flushEventReceived(Hashtable<Object, Object> dequeuedStatements);

	void receivedStatement(LogStatement logStatement) throws LoggerException;
}
