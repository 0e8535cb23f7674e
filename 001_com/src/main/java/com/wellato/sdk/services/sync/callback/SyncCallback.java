package com.wellato.sdk.services.sync.callback;

public interface SyncCallback extends BaseCallback {

    /**
     * Callback invoked when the corresponding API succeeds
     */
    void onSuccess();
}
