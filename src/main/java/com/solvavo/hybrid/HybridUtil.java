package com.solvavo.hybrid;

import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Values passed from a page's JavaScript (JSON text) to native script functions.
 */
public final class HybridUtil {
    private HybridUtil() {
    }

    /**
     * The JSON value that starts at offset in text, as a table of call arguments: a JSON array gives one
     * argument per element, any other value is the single argument. Objects become tables with keys, arrays
     * tables with a list, numbers Double, null JSNull. Null when the text is not JSON.
     */
    public static LuaTable parseTable(String text, int offset) {
        try {
            // Only the first JSON value is read; text after it is ignored. An offset past the end
            // makes substring throw, which answers null below like malformed JSON.
            Object value = new JSONTokener(text.substring(offset)).nextValue();
            if (value instanceof JSONArray) {
                // An array already is the argument list: [1,"a"] gives two arguments, 1.0 and "a".
                return (LuaTable) toScriptValue(value);
            }
            LuaTable args = new LuaTable();
            // Any other value is wrapped, so {"x":2} gives one table argument.
            args.add(toScriptValue(value));
            return args;
        } catch (JSONException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    public static Object toScriptValue(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            LuaTable table = new LuaTable();
            // Elements are added in order, so the list keeps the array's order.
            for (int i = 0; i < array.length(); i++) {
                table.add(toScriptValue(array.get(i)));
            }
            return table;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            LuaTable table = new LuaTable();
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                table.setTable(key, toScriptValue(object.get(key)));
            }
            return table;
        }
        if (value == JSONObject.NULL) {
            return JSNull.jsNull;
        }
        if (value instanceof Number) {
            // Every number becomes a Double, so 2 arrives as 2.0.
            return ((Number) value).doubleValue();
        }
        // Strings and Booleans pass through unchanged.
        return value;
    }
}
