/*
 * Stand-in for React Native (com.facebook.react:react-android), a host framework that needs its JS engine and the
 * app's JS bundle, neither of which can be had here. Only the members that the project's files call.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A WritableMap held in Java. */
public class JavaOnlyMap implements WritableMap {

    private final Map<String, Object> entries = new LinkedHashMap<>();

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            map.put(entry.getKey(), JavaOnlyArray.unwrap(entry.getValue()));
        }
        return map;
    }

    @Override
    public void putNull(String key) {
        entries.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        entries.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        entries.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        entries.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        entries.put(key, value);
    }
}
