package com.wellato.sdk.services.sync.listener;

import java.util.Map;

/**
 * Sync context of a single upload or download batch
 */
public interface SyncBatchContext extends SyncContext {

    /**
     * Returns the total row context
     * @return
     */
    SyncRowContext getTotalRowContext();

    /**
     * Returns mapping of Sync Object to SyncRowContext
     * @return
     */
    Map<String, SyncRowContext> getSyncTableRowContextMap();

    /**
     * Returns the sync summary context
     */
    SyncSummaryContext getSyncSummaryContext();
}
