package com.wellato.sdk.services.sync.callback;

import com.wellato.sdk.common.KonyException;

public interface BaseCallback {
    /**
     * Callback invoked when the corresponding API has failed
     * @param kException Error due to which the API failed
     */
    void onFailure(KonyException kException);
}
