package com.solvavo.api.net;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The script's form-data store: entries in insertion order, each a key, a value (text or RawBytes)
 * and an optional id; one key may hold several values.
 */
public class KeyValueStore {

    /**
     * Each entry is {key, value, id}; the list order is insertion order.
     */
    private final ArrayList<Object[]> entries = new ArrayList<Object[]>();

    public void append(String key, String value, String id) {
        entries.add(new Object[]{key, value, id});
    }

    public void appendBytes(String key, RawBytes bytes) {
        // Byte entries never carry an id.
        entries.add(new Object[]{key, bytes, null});
    }

    /** Replaces the first value of the key and drops its other values; appends when the key is new. */
    public void set(String key, String value, String id) {
        boolean replaced = false;
        // For example, a=1, b=2, a=3 with set("a", "9") gives a=9, b=2. The first match keeps its
        // position.
        for (Iterator<Object[]> it = entries.iterator(); it.hasNext(); ) {
            Object[] entry = it.next();
            if (sameKey(entry, key)) {
                if (replaced) {
                    it.remove();
                } else {
                    // A text value replaces even a RawBytes value.
                    entry[1] = value;
                    entry[2] = id;
                    replaced = true;
                }
            }
        }
        if (!replaced) {
            // A new key goes to the end.
            append(key, value, id);
        }
    }

    public void delete(String key) {
        for (Iterator<Object[]> it = entries.iterator(); it.hasNext(); ) {
            if (sameKey(it.next(), key)) {
                it.remove();
            }
        }
    }

    /** The first value of the key, or null. */
    public Object get(String key) {
        for (Object[] entry : entries) {
            if (sameKey(entry, key)) {
                return entry[1];
            }
        }
        return null;
    }

    /**
     * Returns an empty table when the key is absent.
     */
    public LuaTable getAll(String key) {
        LuaTable values = new LuaTable();
        for (Object[] entry : entries) {
            if (sameKey(entry, key)) {
                values.add(entry[1]);
            }
        }
        return values;
    }

    public boolean has(String key) {
        for (Object[] entry : entries) {
            if (sameKey(entry, key)) {
                return true;
            }
        }
        return false;
    }

    public LuaTable keys() {
        LuaTable keys = new LuaTable();
        for (Object[] entry : entries) {
            // A key appears once per value, so keys may repeat.
            keys.add(entry[0]);
        }
        return keys;
    }

    public LuaTable values() {
        LuaTable values = new LuaTable();
        for (Object[] entry : entries) {
            values.add(entry[1]);
        }
        return values;
    }

    /** Each entry as a two-element list {key, value}. */
    public LuaTable entries() {
        LuaTable pairs = new LuaTable();
        for (Object[] entry : entries) {
            LuaTable pair = new LuaTable();
            pair.add(entry[0]);
            pair.add(entry[1]);
            pairs.add(pair);
        }
        return pairs;
    }

    private static boolean sameKey(Object[] entry, String key) {
        // Keys are compared exactly and case-sensitively; a null key matches only null keys.
        return key == null ? entry[0] == null : key.equals(entry[0]);
    }
}
