/*
 * Stand-in for React Native (com.facebook.react:react-android), a host framework that needs its JS engine and the
 * app's JS bundle, neither of which can be had here. Only the members that the project's files call.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** A WritableArray held in Java. */
public class JavaOnlyArray implements WritableArray {

    private final List<Object> items = new ArrayList<>();

    static Object unwrap(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(unwrap(item));
        }
        return list;
    }

    @Override
    public void pushNull() {
        items.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        items.add(value);
    }

    @Override
    public void pushDouble(double value) {
        items.add(value);
    }

    @Override
    public void pushString(String value) {
        items.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        items.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        items.add(map);
    }
}
