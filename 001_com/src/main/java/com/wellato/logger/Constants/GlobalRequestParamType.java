package com.wellato.logger.Constants;

/** The kinds of global request params added to log uploads. */
public enum GlobalRequestParamType {
	headers, queryparams
}
