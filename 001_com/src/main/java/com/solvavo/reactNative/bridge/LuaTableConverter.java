/*
 * Turns a LuaTable into React Native's bridge values by recursion. A table with only list items
 * becomes a WritableArray and any other table becomes a WritableMap. Nested tables become nested
 * arrays or maps, and each leaf becomes a boolean, double, string or null.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.solvavo.vm.LuaTable;

import java.util.Map;

/** Converts a JS value into what React Native hands to its JS: a table with only array items becomes an array. */
final class LuaTableConverter {

	private LuaTableConverter() {
	}

	/** The table as a WritableArray or WritableMap; null for null. */
	static Object toReactValue(LuaTable table) {
		if (table == null) {
			return null;
		}
		// An empty table, or one with any map entries, takes the map path. A table with both list
		// items and map entries therefore loses its list items.
		if (table.map.isEmpty() && !table.list.isEmpty()) {
			WritableArray array = Arguments.createArray();
			for (Object value : table.list) {
				if (value instanceof LuaTable) {
					// The nested value is a non-null table, so the result is never null. It is an
					// array or, failing that, a map.
					Object converted = toReactValue((LuaTable) value);
					if (converted instanceof WritableArray) {
						array.pushArray((WritableArray) converted);
					} else {
						array.pushMap((WritableMap) converted);
					}
				} else if (value instanceof Boolean) {
					array.pushBoolean((Boolean) value);
				} else if (value instanceof Number) {
					// Every number is widened to a double, so an integer 3 arrives as 3.0.
					array.pushDouble(((Number) value).doubleValue());
				} else if (value instanceof String) {
					array.pushString((String) value);
				} else {
					// Any other value, such as JSNull or LuaNil, is pushed as null.
					array.pushNull();
				}
			}
			return array;
		}
		WritableMap map = Arguments.createMap();
		for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
			// Keys of any type are stringified, so the key 1 becomes "1".
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			if (value instanceof LuaTable) {
				Object converted = toReactValue((LuaTable) value);
				if (converted instanceof WritableArray) {
					map.putArray(key, (WritableArray) converted);
				} else {
					map.putMap(key, (WritableMap) converted);
				}
			} else if (value instanceof Boolean) {
				map.putBoolean(key, (Boolean) value);
			} else if (value instanceof Number) {
				map.putDouble(key, ((Number) value).doubleValue());
			} else if (value instanceof String) {
				map.putString(key, (String) value);
			} else {
				map.putNull(key);
			}
		}
		return map;
	}
}
