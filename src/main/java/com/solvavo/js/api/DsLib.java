package com.solvavo.js.api;

import android.content.Context;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import runtime.LocalStorageImpl;

/**
 * voltmx.ds, the app's named data stores: save(table, name), read(name) -> table or nothing,
 * remove(name) -> whether the store existed. Stores persist across launches.
 */
public final class DsLib extends JSLibrary {

    private final LocalStorageImpl stores;

    public DsLib(Context context) {
        // Every store lives under the one storage name "voltmx.ds", keyed by the store name.
        stores = new LocalStorageImpl("voltmx.ds");
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ds";
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        switch (name) {
            case "save":
                // Only the argument types are checked here; the table's contents are not.
                if (args.length < 2 || !(args[0] instanceof LuaTable) || !(args[1] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.ds.save");
                }
                // setItem takes the key first, so the call's (table, name) order is swapped here.
                stores.execute("setItem", new Object[]{args[1], args[0]});
                return null;
            case "read":
                // Returned exactly as getItem answers it, so an unknown store gives its empty
                // result.
                return stores.execute("getItem", new Object[]{storeName(args, name)});
            case "remove": {
                String store = storeName(args, name);
                // Looked up before the removal so the answer says whether a store was there; this
                // relies on getItem answering at least one element.
                boolean existed = stores.execute("getItem", new Object[]{store})[0] != null;
                stores.execute("removeItem", new Object[]{store});
                return new Object[]{existed};
            }
            default:
                throw new LuaError(100, "Error", "voltmx.ds." + name + " is not supported");
        }
    }

    /**
     * A missing or non-string name raises 101.
     */
    private static String storeName(Object[] args, String name) {
        if (args.length < 1 || !(args[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.ds." + name);
        }
        return (String) args[0];
    }
}
