/*
 * The base of the sync context types: it holds the handle that subclasses read through the
 * protected field. It supplies the server details and a map of string context values, both from
 * native calls.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.Map;

public class SyncContextImpl implements SyncContext {

    /**
     * Protected so that every subclass passes this same value to its own native methods.
     */
    protected long contextPtr;

    protected SyncContextImpl(long contextPtrVal) {
        this.contextPtr = contextPtrVal;
    }

    @Override
    public ServerDetails getServerDetails() {
        return (ServerDetails) getServerDetailsJNI(contextPtr);
    }

    @Override
    public Map<String, String> getContextMap() {
        // The native method is named getContextValueJNI, but its result is cast to the whole
        // string map.
        return (Map<String, String>) getContextValueJNI(contextPtr);
    }

    //Private method(s)
    private native Object getServerDetailsJNI(long contextPtrVal);
    private native Object getContextValueJNI(long contextPtrVal);
}
