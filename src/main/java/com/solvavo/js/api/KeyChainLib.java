/*
 * Stores, retrieves and removes secret strings for script code, keyed by an identifier, by
 * delegating to KonyKeyChainManager. Each call takes one table argument and returns a one-element
 * array. That array holds the manager's result on success, or a numeric error code when the
 * platform is too old or the arguments are malformed. Unknown method names with valid arguments
 * return null.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public final class KeyChainLib extends JSLibrary {
    public final String getNameSpace() {
        return ("keychain");
    }

    public final Object[] execute(String methodName, Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
        Object[] result = null;
        String method = methodName.intern();

        // The platform check runs before any argument check, so below API 18 every call returns
        // -4, even one with no arguments.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName + " via api not supported less that 18");
            return new Object[] { -4 };
        }

        // -50 is the error code reported for invalid arguments
        if(args.length  <= 0) {
            KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName + " via invalid args");
            return new Object[] { -50 };
        }

        // save needs args[0] to be a table whose securedata and identifier fields are both
        // strings, and securedata is checked first. For example, {identifier: "token", securedata:
        // 5} returns -50 without touching the manager.
        if (method == "save") {
            Object value = args[0];

            if(value instanceof LuaTable) {
                LuaTable t = (LuaTable) value;
                value = t.getTable("securedata");

                if(value instanceof String) {
                    String securedData = (String) value;
                    value = t.getTable("identifier");

                    if(value instanceof String) {
                        result = new Object[] {KonyKeyChainManager.storeEncrypted((String)value, securedData)};
                    } else {
                        result = new Object[] {-50};
                    }
                } else {
                    result = new Object[] {-50};
                }
            }
            else{
                result = new Object[] {-50};
            }
            KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
        } else if(method == "retrieve"){
            // retrieve reads only the identifier field and ignores any other fields in the table;
            // a missing or non-string identifier gives -50.
            Object value = args[0];

            if(value instanceof LuaTable){
                LuaTable t = (LuaTable) value;
                value = t.getTable("identifier");

                if(value instanceof String) {
                    String identifier = (String) value;
                    result = new Object[] {KonyKeyChainManager.getEncrypted(identifier)};
                }
                else {
                    result = new Object[] {-50};
                }
            }
            else {
                result = new Object[] {-50};
            }
            KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
        }
        else if(method == "remove"){
            // remove validates exactly like retrieve and returns whatever removeEncrypted reports
            // for that identifier.
            Object value = args[0];

            if(value instanceof LuaTable){
                LuaTable t = (LuaTable) value;
                value = t.getTable("identifier");

                if(value instanceof String) {
                    String identifier = (String) value;
                    result = new Object[] {KonyKeyChainManager.removeEncrypted(identifier)};
                }
                else {
                    result = new Object[] {-50};
                }
            }
            else {
                result = new Object[] {-50};
            }
            KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
        }
        return result;
    }
}
