/*
 * A final summary context that reads the total and per-table row counts through native calls on
 * the inherited handle. Unlike the batch context, it defines no finalizer, so it makes no clear
 * call when it is reclaimed.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.Map;

public final class SyncSummaryContextImpl extends SyncContextImpl implements SyncSummaryContext {

    public SyncSummaryContextImpl(long contextPtrVal) {
        super(contextPtrVal);
    }

    @Override
    public SyncRowContext getTotalRowContext() {
        return (SyncRowContext) getTotalRowContextJNI(contextPtr);
    }

    @Override
    public Map<String, SyncRowContext> getSyncTableRowContextMap() {
        // The cast checks only the Map type; the SyncRowContext values are not checked here.
        return (Map<String, SyncRowContext>) getSyncTableRowContextMapJNI(contextPtr);
    }

    private native Object getTotalRowContextJNI(long contextPtrVal);
    private native Object getSyncTableRowContextMapJNI(long contextPtrVal);
}
