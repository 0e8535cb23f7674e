package com.wellato.sdk.services.sync.callback;

import java.util.List;

public interface SyncObjectListCallback<T> extends BaseCallback {

    /**
     * Callback invoked when the corresponding API succeeds
     */
    void onSuccess(List<T> records);
}
