package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * Which side of an exchange an integrity checksum is computed for.
 */
public enum KNYNetworkExchangeType {
    /**
     * Request is the outgoing exchange; Response is what the server returns.
     */
    Request,
    Response
}
