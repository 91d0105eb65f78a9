/*
 * Dispatches two script-callable methods by name: setCallback stores a script Function in a static
 * field, and sendResult checks an id and a table and passes them to KonyReactNativeModule. Each
 * call is logged first. Bad arguments throw LuaError with code 101, and unknown method names are
 * only logged and return null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ReactNativeLib extends JSLibrary {
    private String TAG = "JSReactNativeLib";

    private String[] methodNames = {
        "setCallback",
        "sendResult" };

    /**
     * Static, so every instance shares it, and each successful setCallback replaces the function
     * stored before.
     */
    public static com.solvavo.vm.Function callback = null;

    @Override
    public final Object[] execute(String methodID, Object[] params) {
        // Both known cases return null on success, so callers get no value back from either
        // method.
        switch (methodID.intern()) {
        case "setCallback": {
            Object list[] = params;
            Object retObj[] = null;

            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    "setCallback API is called ");

            // Rejects a missing argument list, script nil, Java null, or a first argument that is
            // not a Function; any extra arguments are ignored.
            if (list == null || list.length <= 0 || list[0] == LuaNil.nil
                    || list[0] == null || !(list[0] instanceof Function)) {
                throw new LuaError(101, "Error",
                        "voltmx.reactNative.setCallback: invalid no. of arguments passed or \"callback\" argument is null or argument is not a Function type ");
            }

            callback = (Function) list[0];

            return retObj;
        }
        case "sendResult": {
            Object list[] = params;
            Object retObj[] = null;

            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    "sendResult API is called ");
            // Needs at least two arguments, but only the id is checked here; the table is checked
            // after the id is converted.
            if (list == null || list.length < 2 || list[0] == LuaNil.nil
                    || list[0] == null) {
                throw new LuaError(101, "Error",
                        "voltmx.reactNative.sendResult :invalid no. of arguments passed or \"id\" argument is null ");
            }

            // 2 selects conversion to a string
            String id = (String) CommonUtil.convertValue(list[0], 2);

            // The table is checked before anything is sent, so a nil or non-table argument throws
            // without reaching the bridge.
            if (list[1] == LuaNil.nil || list[1] == null
                    || !(list[1] instanceof LuaTable)) {
                throw new LuaError(
                        101,
                        "Error",
                        "resultData argument is null or invalid argument is passed to voltmx.reactNative.sendResult()");
            }
            Object resultTable = list[1];
            KonyReactNativeModule.sendResultToReactNative(id,
                    (LuaTable) resultTable);

            return retObj;
        }
        // An unknown name is not treated as an error; it only writes a log entry.
        default:
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    "no method index matching");
            return null;
        }
    }

}
