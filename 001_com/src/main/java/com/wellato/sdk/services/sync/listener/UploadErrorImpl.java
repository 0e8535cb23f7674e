/*
 * Answers each UploadError query with a native call on the handle given at construction and casts
 * the returned object to the declared type. The list cast checks only that the result is a List,
 * not its elements.
 */
package com.wellato.sdk.services.sync.listener;

import com.wellato.sdk.services.sync.model.PrimaryKey;

import java.util.List;

public class UploadErrorImpl implements UploadError {
    /**
     * The only state; it is set once and shared by all three native calls.
     */
    private long ptr;

    public UploadErrorImpl(long ptrValue) {
        this.ptr = ptrValue;
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return (ErrorInfo) getErrorInfoJNI(ptr);
    }

    @Override
    public List<String> getIntermediateErrors() {
        return (List<String>) getIntermediateErrorJNI(ptr);
    }

    @Override
    public PrimaryKey getPrimaryKey() {
        return (PrimaryKey) getPrimaryKeyJNI(ptr);
    }

    private native Object getErrorInfoJNI(long ptr);
    private native Object getIntermediateErrorJNI(long ptr);
    private native Object getPrimaryKeyJNI(long ptr);
}
