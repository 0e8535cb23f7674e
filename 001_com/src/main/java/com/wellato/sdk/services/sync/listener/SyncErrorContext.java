package com.wellato.sdk.services.sync.listener;

/**
 * The Sync Error Context interface provides information regarding error when Sync failure occurs.
 */
public interface SyncErrorContext extends SyncContext {

    /**
     * Returns the Error information
     * @return
     */
    ErrorInfo getErrorInfo();
}
