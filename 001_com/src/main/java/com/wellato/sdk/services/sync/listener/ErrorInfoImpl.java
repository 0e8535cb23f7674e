/*
 * Reads the parts of an error (code, message, details and the value named mfcode) by passing a
 * stored long handle to native methods. Nothing is cached, so each getter makes a fresh native
 * call.
 */
package com.wellato.sdk.services.sync.listener;

public class ErrorInfoImpl implements ErrorInfo {

    /**
     * Set once in the constructor and never changed here; it is the only state and is passed
     * unchanged to every native call.
     */
    private long ptr;

    public ErrorInfoImpl(long ptrVal) {
        this.ptr = ptrVal;
    }

    @Override
    public String getErrorCode() {
        return getErrorCodeJNI(ptr);
    }

    @Override
    public String getErrorMessage() {
        return getErrorMessageJNI(ptr);
    }

    @Override
    public String getErrorDetails() {
        return getErrorDetailsJNI(ptr);
    }

    @Override
    public String getMfcode() {
        return getMfcodeJNI(ptr);
    }

    private native String getErrorCodeJNI(long ptrVal);
    private native String getErrorMessageJNI(long ptrVal);
    private native String getErrorDetailsJNI(long ptrVal);
    private native String getMfcodeJNI(long ptrVal);
}
