package com.wellato.sdk.callback;

/** Named by the service interfaces; no member of it is used. */
public interface AttributesCallback {
}
