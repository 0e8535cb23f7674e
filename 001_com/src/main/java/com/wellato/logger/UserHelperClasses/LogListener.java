package com.wellato.logger.UserHelperClasses;

import java.util.List;

/** Receives the formatted lines of each batch of statements. */
public interface LogListener {
	void listen(List<String> logStatements);
}
