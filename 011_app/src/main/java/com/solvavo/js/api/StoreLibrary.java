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

    public final Object createInstance(Object[] paramArrayOfObject, long paramLong) {
        return new KeyValueStore();
    }

    public final Object[] execute(String paramString, Object[] paramArrayOfObject) {
        Object[] o = null;
        String m;
        if ((m = paramString.intern()) == "append") {
            // With ||, this condition is true for every value, so a null or nil store goes on to
            // be cast and dereferenced below.
            if (paramArrayOfObject[0] != null || paramArrayOfObject[0] != LuaNil.nil) {
                String key = null;
                String val;
                // The key and value are both required positions, so fewer than three arguments is
                // an error even when the value is nil.
                if (paramArrayOfObject.length < 3) throw new LuaError("Invlaid number of arguments", 108);
                if (paramArrayOfObject[1] != null && paramArrayOfObject[1] != LuaNil.nil) key = (String) paramArrayOfObject[1];
                val = null;
                if (paramArrayOfObject[2] != null && paramArrayOfObject[2] != LuaNil.nil) {
                    // RawBytes values go through the two-argument append overload, so any id in
                    // position 3 is ignored for them.
                    if (paramArrayOfObject[2] instanceof RawBytes) {
                        ((KeyValueStore) paramArrayOfObject[0]).appendBytes(key, (RawBytes) paramArrayOfObject[2]);
                        return o;
                    }
                    val = (String) paramArrayOfObject[2];
                }
                String id = null;
                // The id is optional; a missing, null or nil fourth argument is passed on as null.
                if (paramArrayOfObject.length > 3 && paramArrayOfObject[3] != null && paramArrayOfObject[3] != LuaNil.nil) id = (String) paramArrayOfObject[3];
                ((KeyValueStore) paramArrayOfObject[0]).append(key, val, id);
            }
        } else if (m == "delete") {
            if (paramArrayOfObject[0] != null || paramArrayOfObject[0] != LuaNil.nil) {
                String key = null;
                // Only the key position is required here, and a nil key is passed on as null.
                if (paramArrayOfObject.length < 2) throw new LuaError("Invlaid number of arguments", 108);
                if (paramArrayOfObject[1] != null && paramArrayOfObject[1] != LuaNil.nil) key = (String) paramArrayOfObject[1];
                ((KeyValueStore) paramArrayOfObject[0]).delete(key);
            }
        } else if (m == "entries") {
            if (paramArrayOfObject[0] != null || paramArrayOfObject[0] != LuaNil.nil)
                o = new Object[]{((KeyValueStore) paramArrayOfObject[0]).entries()};
        } else if (m == "get") {
            if (paramArrayOfObject[0] != null || paramArrayOfObject[0] != LuaNil.nil) {
                String key = null;
                if (paramArrayOfObject.length < 2) throw new LuaError("Invlaid number of arguments", 108);
                if (paramArrayOfObject[1] != null && paramArrayOfObject[1] != LuaNil.nil) key = (String) paramArrayOfObject[1];
                o = new Object[]{((KeyValueStore) paramArrayOfObject[0]).get(key)};
            }
        } else if (m == "getAll") {
            if (paramArrayOfObject[0] != null || paramArrayOfObject[0] != LuaNil.nil) {
                String key = null;
                if (paramArrayOfObject.length < 2) throw new LuaError("Invlaid number of arguments", 108);
                if (paramArrayOfObject[1] != null && paramArrayOfObject[1] != LuaNil.nil) key = (String) paramArrayOfObject[1];
                o = new Object[]{((KeyValueStore) paramArrayOfObject[0]).getAll(key)};
            }
        } else if (m == "has") {
            if (paramArrayOfObject[0] != null && paramArrayOfObject[0] != LuaNil.nil) {
                String key = null;
                if (paramArrayOfObject.length < 2) throw new LuaError("Invlaid number of arguments", 108);
                if (paramArrayOfObject[1] != null && paramArrayOfObject[1] != LuaNil.nil) key = (String) paramArrayOfObject[1];
                o = new Object[]{((KeyValueStore) paramArrayOfObject[0]).has(key)};
            } else o = new Object[]{Boolean.FALSE};
        } else if (m == "keys") {
            if (paramArrayOfObject[0] != null || paramArrayOfObject[0] != LuaNil.nil)
                o = new Object[]{((KeyValueStore) paramArrayOfObject[0]).keys()};
        } else if (m == "set") {
            if (paramArrayOfObject[0] != null || paramArrayOfObject[0] != LuaNil.nil) {
                String key = null;
                if (paramArrayOfObject.length < 3) throw new LuaError("Invlaid number of arguments", 108);
                if (paramArrayOfObject[1] != null && paramArrayOfObject[1] != LuaNil.nil) key = (String) paramArrayOfObject[1];
                String val = null;
                if (paramArrayOfObject[2] != null && paramArrayOfObject[2] != LuaNil.nil) val = (String) paramArrayOfObject[2];
                String id = null;
                if (paramArrayOfObject.length > 3 && paramArrayOfObject[3] != null && paramArrayOfObject[3] != LuaNil.nil) id = (String) paramArrayOfObject[3];
                ((KeyValueStore) paramArrayOfObject[0]).set(key, val, id);
            }
        } else {
            // Any name not matched above except "values" is rejected with code 108.
            if (m != "values") throw new LuaError("No such smethod error", 108);
            if (paramArrayOfObject[0] != null || paramArrayOfObject[0] != LuaNil.nil)
                o = new Object[]{((KeyValueStore) paramArrayOfObject[0]).values()};
        }
        // Mutating calls (append, delete, set) return null, which gives the script no results.
        return o;
    }
}
