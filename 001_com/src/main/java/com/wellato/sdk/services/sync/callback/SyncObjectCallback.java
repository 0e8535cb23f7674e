package com.wellato.sdk.services.sync.callback;

public interface SyncObjectCallback<T> extends BaseCallback {

    /**
     * Callback invoked when the corresponding API succeeds
     */
    void onSuccess(T syncObject);
}
