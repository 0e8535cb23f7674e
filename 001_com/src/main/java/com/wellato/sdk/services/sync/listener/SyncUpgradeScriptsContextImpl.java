/*
 * Supplies the update scripts from a native call on the inherited handle. The constructor is
 * protected, so instances are made within this package or by subclasses.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.List;

public class SyncUpgradeScriptsContextImpl extends SyncContextImpl implements SyncUpgradeScriptsContext {


    protected SyncUpgradeScriptsContextImpl(long contextPtrVal) {
        super(contextPtrVal);
    }

    @Override
    public List<String> getUpdateScripts() {
        return (List<String>) getUpdateScriptsJNI(contextPtr);
    }

    private native Object getUpdateScriptsJNI(long contextPtrVal);
}
