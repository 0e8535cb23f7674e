/*
 * An error context that adds the error information, read by a native call on the inherited handle,
 * to the common context data.
 */
package com.wellato.sdk.services.sync.listener;

public class SyncErrorContextImpl extends SyncContextImpl implements SyncErrorContext {


    protected SyncErrorContextImpl(long contextPtrVal) {
        super(contextPtrVal);
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return (ErrorInfo) getErrorInfoJNI(contextPtr);
    }

    private native void clearJNI(long ptr);
    private native Object getErrorInfoJNI(long ptrVal);
}
