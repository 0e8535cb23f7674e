package com.wellato.sdk.services.sync.listener;

public interface ErrorInfo {

    /**
     * Retrieves the error code
     * @return
     */
    String getErrorCode();

    /**
     * Retrieves the error message
     * @return
     */
    String getErrorMessage();

    /**
     * Retrieves the error details
     * @return
     */
    String getErrorDetails();

    /**
     * Retrieves the Middleware code
     * @return
     */
    String getMfcode();
}
