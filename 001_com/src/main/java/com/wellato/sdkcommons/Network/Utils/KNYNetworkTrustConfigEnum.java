package com.wellato.sdkcommons.Network.Utils;

/**
 * The values of the "NetworkTrustConfig" property: which server certificates https connections accept.
 */
public enum KNYNetworkTrustConfigEnum {
    NONE("None"),
    ALLOW_BUNDLED("Allow Bundled"),
    ALL("All"),
    ALLOW_PINNED("Allow Pinned");

    private final String value;

    KNYNetworkTrustConfigEnum(String value) {
        this.value = value;
    }

    /**
     * @param value a property value such as "Allow Bundled"
     * @return the matching configuration, NONE for any other value
     */
    public static KNYNetworkTrustConfigEnum get(String value) {
        for (KNYNetworkTrustConfigEnum config : values()) {
            if (config.value.equals(value)) {
                return config;
            }
        }
        return NONE;
    }
}
