/*
 * Adds total row counts and a per-table map of row counts to the common sync context.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.Map;

public interface SyncSummaryContext extends SyncContext {

    SyncRowContext getTotalRowContext();

    Map<String, SyncRowContext> getSyncTableRowContextMap();
}
