package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;

/**
 * Receives the result of a request: {"httpResponse": KNYHttpResponse, "IntegrityStatus": KNYIntegrityCheckStatus},
 * and the error when the request failed.
 */
public interface INetworkCallback {
    void onNetworkResponseReceived(HashMap response, NetworkException exception);
}
