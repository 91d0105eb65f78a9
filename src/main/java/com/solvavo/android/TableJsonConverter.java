/*
 * Converts script values into org.json values recursively. mapToJson and listToJson call toJson
 * for each element, and toJson calls back into them for nested tables, so a whole table tree
 * becomes one JSON structure. A null input yields an empty object or array.
 */
package com.solvavo.android;

import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns script tables into JSON: a table's map into an object, its list into an array, nested
 * tables likewise.
 */
public final class TableJsonConverter {
    private TableJsonConverter() {
    }

    public static JSONObject mapToJson(Hashtable map) {
        JSONObject json = new JSONObject();
        if (map == null) return json;
        try {
            for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                // Keys of any type are turned into strings, so 1 and "1" land on the same JSON key
                // and one overwrites the other.
                json.put(String.valueOf(key), toJson(map.get(key)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static JSONArray listToJson(Vector list) {
        JSONArray json = new JSONArray();
        if (list == null) return json;
        for (Object value : list) json.put(toJson(value));
        return json;
    }

    private static Object toJson(Object value) {
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            // A table with any map entries becomes an object and its list part is dropped; an
            // empty table becomes an empty array.
            return table.map.isEmpty() ? listToJson(table.list) : mapToJson(table.map);
        }
        // Whole finite doubles become longs, so 3.0 is written as 3 while 2.5 stays a Double; NaN
        // fails the equality test and also stays a Double.
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)
                && !Double.isInfinite((Double) value)) {
            return ((Double) value).longValue();
        }
        // Both Java null and the script nil become JSONObject.NULL.
        return value == null || value == com.solvavo.vm.LuaNil.nil ? JSONObject.NULL : value;
    }
}
