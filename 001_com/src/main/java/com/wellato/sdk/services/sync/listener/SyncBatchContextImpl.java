/*
 * A batch-level sync context that adds total row counts, per-table row counts and a summary
 * context to the inherited server details and context map. All of these are fetched through native
 * calls on the inherited handle.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.Map;

public class SyncBatchContextImpl extends SyncContextImpl implements SyncBatchContext {

    public SyncBatchContextImpl(long contextPtrVal) {
        super(contextPtrVal);
    }

    @Override
    public SyncRowContext getTotalRowContext() {
        return (SyncRowContext) getTotalRowContextJNI(contextPtr);
    }

    @Override
    public Map<String, SyncRowContext> getSyncTableRowContextMap() {
        // The cast checks only that the result is a Map; key and value types are not checked until
        // entries are read.
        return (Map<String, SyncRowContext>) getSyncTableRowContextMapJNI(contextPtr);
    }

    @Override
    public SyncSummaryContext getSyncSummaryContext() {
        return (SyncSummaryContext) getSyncSummaryContextJNI(contextPtr);
    }

    private native Object getTotalRowContextJNI(long contextPtrVal);
    private native Object getSyncTableRowContextMapJNI(long contextPtrVal);
    private native Object getSyncSummaryContextJNI(long contextPtrVal);
    private native void clearJNI(long ptr);

    @Override
    protected void finalize() throws Throwable {
        // Runs when the garbage collector finalizes this object, handing the handle to clearJNI
        // before the superclass finalizer runs.
        clearJNI(contextPtr);
        super.finalize();
    }
}
