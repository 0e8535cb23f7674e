package com.wellato.sdkcommons.Network;

/**
 * The result of the HTTP message integrity check of a response; notChecked when no check was required.
 */
public enum KNYIntegrityCheckStatus {
    successful,
    failed,
    notChecked;

    public String getKNYIntegrityCheckStatusValue() {
        return name();
    }
}
