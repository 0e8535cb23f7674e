/*
 * Reads host name and IP address strings through native calls keyed by a handle fixed at
 * construction; nothing is cached between calls.
 */
package com.wellato.sdk.services.sync.listener;

public class ServerDetailsImpl implements ServerDetails {

    private long ptr;

    public ServerDetailsImpl(long ptrVal) {
        this.ptr = ptrVal;
    }

    @Override
    public String getHost() {
        return getHostJNI(ptr);
    }

    @Override
    public String getIPAddress() {
        return getIPAddressJNI(ptr);
    }

    private native String getHostJNI(long ptrVal);
    private native String getIPAddressJNI(long ptrVal);
}
