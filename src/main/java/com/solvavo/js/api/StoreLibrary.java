/*
 * Exposes KeyValueStore operations to scripts. createInstance makes a new store for each script
 * object, and execute dispatches on the interned method name, with the store in args[0], a key in
 * args[1] and, for writes, a value and an optional id after it. Read methods wrap the store's
 * answer in a one-element array, write methods return null, and unknown names throw LuaError 108.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.net.KeyValueStore;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class StoreLibrary extends JSLibrary {
    public final String getNameSpace() {
        return null;
    }

    public final String[] getMethods() {
        return null;
    }

    /**
     * Each call returns a new store; args and instanceId are not used.
     */
    public final Object createInstance(Object[] args, long instanceId) {
        return new KeyValueStore();
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        String method;
        if ((method = methodName.intern()) == "append") {
            if (args[0] != null || args[0] != LuaNil.nil) {
                String key = null;
                String val;
                // append needs at least store, key and value; fewer than three arguments throws
                // LuaError 108 before anything is written.
                if (args.length < 3) throw new LuaError("Invlaid number of arguments", 108);
                // A nil or absent key is passed on as Java null rather than rejected, and a
                // non-string key fails the cast with ClassCastException.
                if (args[1] != null && args[1] != LuaNil.nil) key = (String) args[1];
                val = null;
                if (args[2] != null && args[2] != LuaNil.nil) {
                    // Binary values take their own path and return at once, so any id in args[3]
                    // is not used for them.
                    if (args[2] instanceof RawBytes) {
                        ((KeyValueStore) args[0]).appendBytes(key, (RawBytes) args[2]);
                        return result;
                    }
                    val = (String) args[2];
                }
                String id = null;
                // The optional fourth argument is an id, passed as null when it is omitted or nil.
                if (args.length > 3 && args[3] != null && args[3] != LuaNil.nil) id = (String) args[3];
                ((KeyValueStore) args[0]).append(key, val, id);
            }
        } else if (method == "delete") {
            if (args[0] != null || args[0] != LuaNil.nil) {
                String key = null;
                if (args.length < 2) throw new LuaError("Invlaid number of arguments", 108);
                if (args[1] != null && args[1] != LuaNil.nil) key = (String) args[1];
                ((KeyValueStore) args[0]).delete(key);
            }
        } else if (method == "entries") {
            if (args[0] != null || args[0] != LuaNil.nil)
                result = new Object[]{((KeyValueStore) args[0]).entries()};
        } else if (method == "get") {
            if (args[0] != null || args[0] != LuaNil.nil) {
                String key = null;
                if (args.length < 2) throw new LuaError("Invlaid number of arguments", 108);
                if (args[1] != null && args[1] != LuaNil.nil) key = (String) args[1];
                result = new Object[]{((KeyValueStore) args[0]).get(key)};
            }
        } else if (method == "getAll") {
            if (args[0] != null || args[0] != LuaNil.nil) {
                String key = null;
                if (args.length < 2) throw new LuaError("Invlaid number of arguments", 108);
                if (args[1] != null && args[1] != LuaNil.nil) key = (String) args[1];
                result = new Object[]{((KeyValueStore) args[0]).getAll(key)};
            }
        } else if (method == "has") {
            // has answers false without touching a store when args[0] is null or nil.
            if (args[0] != null && args[0] != LuaNil.nil) {
                String key = null;
                if (args.length < 2) throw new LuaError("Invlaid number of arguments", 108);
                if (args[1] != null && args[1] != LuaNil.nil) key = (String) args[1];
                result = new Object[]{((KeyValueStore) args[0]).has(key)};
            } else result = new Object[]{Boolean.FALSE};
        } else if (method == "keys") {
            if (args[0] != null || args[0] != LuaNil.nil)
                result = new Object[]{((KeyValueStore) args[0]).keys()};
        } else if (method == "set") {
            if (args[0] != null || args[0] != LuaNil.nil) {
                String key = null;
                if (args.length < 3) throw new LuaError("Invlaid number of arguments", 108);
                if (args[1] != null && args[1] != LuaNil.nil) key = (String) args[1];
                String val = null;
                // set takes only string values, so a RawBytes value fails this cast, unlike in
                // append.
                if (args[2] != null && args[2] != LuaNil.nil) val = (String) args[2];
                String id = null;
                if (args.length > 3 && args[3] != null && args[3] != LuaNil.nil) id = (String) args[3];
                ((KeyValueStore) args[0]).set(key, val, id);
            }
        } else {
            // Any name not matched above other than values throws LuaError 108, so values is the
            // last case handled.
            if (method != "values") throw new LuaError("No such smethod error", 108);
            if (args[0] != null || args[0] != LuaNil.nil)
                result = new Object[]{((KeyValueStore) args[0]).values()};
        }
        return result;
    }
}
