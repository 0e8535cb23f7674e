/*
 * Converts Hashtable, Vector and LuaTable values to org.json objects by recursion. mapToJson and
 * listToJson call toJson on each value, which descends into nested containers. toJson maps null
 * and LuaNil.nil to JSONObject.NULL and returns any other value unchanged.
 */
package runtime;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Turns JS values (tables, their lists and maps) into JSON. */
public final class JsonUtil {

	private JsonUtil() {
	}

	public static JSONObject mapToJson(Hashtable map) {
		JSONObject json = new JSONObject();
		for (Object entry : map.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			try {
				// Keys are turned into strings with String.valueOf, so the keys 1 and "1" land on
				// the same JSON name. Whichever entry comes later in the iteration wins.
				json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
			} catch (JSONException ex) {
				// A JSONException from put, such as one caused by a non-finite number, is rethrown
				// as an unchecked exception.
				throw new IllegalArgumentException(ex);
			}
		}
		return json;
	}

	public static JSONArray listToJson(Vector list) {
		JSONArray json = new JSONArray();
		for (Object value : list) {
			json.put(toJson(value));
		}
		return json;
	}

	private static Object toJson(Object value) {
		if (value instanceof LuaTable) {
			LuaTable table = (LuaTable) value;
			// A table whose list part has any element becomes an array, and its map part is
			// dropped. Only a table with an empty list part becomes an object.
			return table.list.size() > 0 ? listToJson(table.list) : mapToJson(table.map);
		}
		if (value instanceof Hashtable) {
			return mapToJson((Hashtable) value);
		}
		if (value instanceof Vector) {
			return listToJson((Vector) value);
		}
		return value == null || value == LuaNil.nil ? JSONObject.NULL : value;
	}
}
