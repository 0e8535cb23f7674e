package com.wellato.sdkcommons.Network;

/**
 * How the body of a request is encoded (see KNYContentFormatterFactory).
 */
public enum KNYRequestContentType {
    KNYRequestContentTypePlain,
    KNYRequestContentTypeJSON,
    KNYRequestContentTypeMultipart,
    KNYRequestContentTypeFormURLEncoded,
    /**
     * None: no body is encoded.
     */
    KNYRequestContentTypeNone
}
