package com.wellato.sdkcommons.Exceptions;

/**
 * An error of the database layer: opening, building or executing SQL.
 */
public class KNYDatabaseException extends BaseException {

    public KNYDatabaseException(int errorCode, String domain, String message) {
        super(errorCode, domain, message);
    }

    public KNYDatabaseException(int errorCode, String domain, String message, Throwable cause) {
        super(errorCode, domain, message, cause);
    }
}
