package com.wellato.sdk.services.sync.listener;

public interface ServerDetails {

    /**
     * Retrieves a hostname of the sever
     * @return
     */
    String getHost();

    /**
     * Retrieves the IP address of the server
     * @return
     */
    String getIPAddress();
}
