/*
 * Defines a key whose named attributes can be set from any object and read back as strings or as a
 * map.
 */
package com.wellato.sdk.services.sync.model;

import java.util.Map;

public interface PrimaryKey {

    String getAttribute(String attrkey);

    void setAttribute(String key, Object value);

    Map<String, String> getKeyMap();

}
