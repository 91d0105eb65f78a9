package runtime;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The app's key/value store behind voltmx.store (key, getItem, setItem, removeItem, clear, length)
 * and voltmx.ds.
 * Items live in a private SharedPreferences file; each value is kept as JSON so strings, numbers,
 * booleans and tables come back with their type.
 */
public final class LocalStorageImpl {

    private final SharedPreferences prefs;

    public LocalStorageImpl() {
        this("voltmx.store");
    }

    /** A store of its own, kept apart from voltmx.store (voltmx.ds uses "voltmx.ds"). */
    public LocalStorageImpl(String storeName) {
        // One SharedPreferences file per store name, private to the app.
        prefs = KonyMain.getAppContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public Object[] execute(String operation, Object[] params) {
        switch (operation) {
            case "key": {
                int index = ((Number) argument(params, 0, operation)).intValue();
                // Keys are sorted so key(i) is stable between calls. Example: keys "b", "a" give
                // key(0) = "a". An out-of-range index gives null.
                List<String> keys = sortedKeys();
                return new Object[]{index >= 0 && index < keys.size() ? keys.get(index) : null};
            }
            case "getItem": {
                String stored = prefs.getString(keyOf(params, operation), null);
                return new Object[]{stored == null ? null : decode(stored)};
            }
            case "setItem":
                // commit() writes before returning, so the value is on disk when setItem ends.
                prefs.edit().putString(keyOf(params, operation), encode(argument(params, 1, operation))).commit();
                return null;
            case "removeItem":
                prefs.edit().remove(keyOf(params, operation)).commit();
                return null;
            case "clear":
                prefs.edit().clear().commit();
                return null;
            case "length":
                // Counts every entry in this store's file.
                return new Object[]{(double) prefs.getAll().size()};
            default:
                throw new LuaError(100, "Error", "Unknown voltmx.store operation " + operation);
        }
    }

    private List<String> sortedKeys() {
        List<String> keys = new ArrayList<String>(prefs.getAll().keySet());
        Collections.sort(keys);
        return keys;
    }

    private static Object argument(Object[] params, int index, String operation) {
        if (params == null || params.length <= index) {
            throw new LuaError(101, "Error", "Invalid number of arguments for voltmx.store." + operation);
        }
        return params[index];
    }

    private static String keyOf(Object[] params, String operation) {
        Object key = argument(params, 0, operation);
        if (!(key instanceof String)) {
            throw new LuaError(102, "Error", "Invalid key for voltmx.store." + operation);
        }
        return (String) key;
    }

    private static String encode(Object value) {
        try {
            // The value is wrapped in a one-element array so a bare string, number or boolean is
            // valid JSON text. decode reads element 0.
            return new JSONArray().put(toJson(value)).toString();
        } catch (JSONException e) {
            throw new LuaError(103, "Error", "voltmx.store cannot store this value: " + e.getMessage());
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            if (table.map.isEmpty()) {
                JSONArray array = new JSONArray();
                for (Object item : table.list) {
                    array.put(toJson(item));
                }
                return array;
            }
            JSONObject object = new JSONObject();
            // In a table with keys, list entries are stored under "1", "2", and so on. Example:
            // {10, x = 1} becomes {"1":10,"x":1}, and it reads back with string keys "1" and "x".
            for (int i = 0; i < table.list.size(); i++) {
                object.put(String.valueOf(i + 1), toJson(table.list.get(i)));
            }
            for (Enumeration<?> keys = table.map.keys(); keys.hasMoreElements(); ) {
                Object key = keys.nextElement();
                object.put(String.valueOf(key), toJson(table.map.get(key)));
            }
            return object;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Any other value, such as a function, is stored as null.
        return JSONObject.NULL;
    }

    private static Object decode(String stored) {
        try {
            Object value = fromJson(new JSONArray(stored).get(0));
            // A top-level null comes back as Java null. Inside tables, jsNull is kept.
            return value == JSNull.jsNull ? null : value;
        } catch (JSONException e) {
            // Text not written by encode is returned as the raw string.
            return stored;
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            LuaTable table = new LuaTable();
            for (int i = 0; i < array.length(); i++) {
                table.add(fromJson(array.get(i)));
            }
            return table;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            LuaTable table = new LuaTable();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                table.setTable(key, fromJson(object.get(key)));
            }
            return table;
        }
        if (json instanceof Number) {
            // Every number comes back as Double, whatever JSON type it was stored as.
            return ((Number) json).doubleValue();
        }
        // The script's null: a Java null in a table would remove the member.
        return json == JSONObject.NULL ? JSNull.jsNull : json;
    }
}
