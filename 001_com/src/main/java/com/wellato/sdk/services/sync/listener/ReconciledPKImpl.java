/*
 * Gives the old and new primary key of a reconciled row by forwarding a stored handle to native
 * methods and casting each returned object to PrimaryKey.
 */
package com.wellato.sdk.services.sync.listener;

import com.wellato.sdk.services.sync.model.PrimaryKey;

public class ReconciledPKImpl implements ReconciledPK {

    private long ptr;

    public ReconciledPKImpl(long ptrVal) {
        this.ptr = ptrVal;
    }

    @Override
    public PrimaryKey getOldKey() {
        return (PrimaryKey) getOldKeyJNI(ptr);
    }

    @Override
    public PrimaryKey getNewKey() {
        return (PrimaryKey) getNewKeyJNI(ptr);
    }

    private native Object getOldKeyJNI(long ptrVal);
    private native Object getNewKeyJNI(long ptrVal);
}
