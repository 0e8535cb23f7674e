/*
 * The four HTTP methods that a network request can be sent with.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

public enum KNYHttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
