/*
 * Exposes a key-value store to script code under kony.store by forwarding each recognised method
 * name, with its arguments unchanged, to one LocalStorageImpl. key, getItem and length return the
 * delegate's result, while setItem, removeItem and clear return null. Unknown names also return
 * null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

import runtime.LocalStorageImpl;

public final class StoreLib extends JSLibrary {
    public final String getNameSpace() {
        return "kony.store";
    }

    /**
     * The field is static, so all StoreLib instances share one storage object, and it stays null
     * until the first execute call.
     */
    public static LocalStorageImpl localStorage;

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        String logSuffix = "";
        String interned;
        // The store is created lazily on first use rather than in a constructor, so the field can
        // be null at any point before execute runs.
        if(localStorage == null) {
            localStorage = new LocalStorageImpl();
        }

        interned = methodName.intern();
        String method;
        if((method = interned) == "key") {
            KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative", " ENTRY kony.store." + logSuffix);
            result = localStorage.execute("key", args);
        } else if(method == "getItem") {
            KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative", " ENTRY kony.store." + logSuffix);
            result = localStorage.execute("getItem", args);
        } else if(method == "setItem") {
            KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative", " ENTRY kony.store." + logSuffix);
            localStorage.execute("setItem", args);
        } else if(method == "removeItem") {
            KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative", " ENTRY kony.store." + logSuffix);
            localStorage.execute("removeItem", args);
        } else if(method == "clear") {
            KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative", " ENTRY kony.store." + logSuffix);
            localStorage.execute("clear", args);
        } else if(method == "length") {
            KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative", " ENTRY kony.store." + logSuffix);
            result = localStorage.execute("length", args);
        }

        return result;
    }
}
