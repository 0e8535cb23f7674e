package com.wellato.sdk.services.sync.listener;

import java.util.Map;

public interface SyncContext {

    /**
     * Returns the server details
     * @return
     */
    ServerDetails getServerDetails();

    /**
     * Returns the map of context variable
     * @return
     */
    Map<String, String> getContextMap();
}
