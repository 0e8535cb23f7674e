package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

/**
 * Told of each phase of a request; at EndRequest it gets the response, or the error.
 */
public interface KNYHttpServiceInvokerCompletionListener {
    void knyHTTPServiceCompletionHandler(KNYHttpResponse response, KNYHttpRequest request, KNYHttpServicePhase phase, NetworkException exception);
}
