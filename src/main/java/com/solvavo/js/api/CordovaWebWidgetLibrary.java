/*
 * Exposes browser widget operations to scripts under one namespace. execute matches the interned
 * method name and runs a fixed set of query and load calls directly on the calling thread. All
 * other names are handed to KonyMain.runOnMainThread. The shared lastResult field carries the
 * value returned to the caller. invokeMethod does the per-name work by casting the first argument
 * to a BrowserWidget.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class CordovaWebWidgetLibrary extends JSLibrary {
    /**
     * Set only by synchronous calls. execute returns it for every call, so a posted call gets
     * whatever the last synchronous call stored.
     */
    Object[] lastResult = null;

    public final String getNameSpace() {
        return "voltmx.ui.CordovaWebWidget";
    }

    public final Object[] execute(String methodName, Object[] args) {
        // Interning lets the == comparisons here and in invokeMethod match the string literals; a
        // name that was not interned would match no branch.
        String name = methodName.intern();
        // These methods run on the calling thread; all others are posted to the main thread.
        if (name == "canGoBack" || name == "canGoForward" || name == "clearHistory" || name == "loadData" || name == "evaluateJavaScript" || name == "evaluateJavaScriptAsync") {
            this.lastResult = invokeMethod(name, args);
        } else {
            KonyMain.runOnMainThread(new AsyncCallInvoker(this, name, args));
        }
        return this.lastResult;
    }

    static Object[] invokeMethod(String methodName, Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(0, "JSCordovaWebWidgetLib", "Executing the method  : " + methodName);
        // A null, empty or nil-first argument list makes any call a no-op that returns null.
        // Otherwise args[0] must be a BrowserWidget, or the cast throws.
        if (args != null && args.length != 0 && args[0] != LuaNil.nil) {
            if (methodName == "reload") {
                ((BrowserWidget) args[0]).reload();
            } else if (methodName == "goBack") {
                ((BrowserWidget) args[0]).goBack();
            } else if (methodName == "goForward") {
                ((BrowserWidget) args[0]).goForward();
            } else if (methodName == "canGoBack") {
                return new Object[]{((BrowserWidget) args[0]).canGoBack()};
            } else if (methodName == "canGoForward") {
                return new Object[]{((BrowserWidget) args[0]).canGoForward()};
            } else if (methodName == "clearHistory") {
                ((BrowserWidget) args[0]).clearHistory();
            } else if (methodName == "loadData") {
                // loadData needs content in args[1], either a String or RawBytes. A wrong count
                // fails with code 101 and a wrong type with code 100.
                if (args == null || args.length <= 1) {
                    throw new LuaError(101, "Error", "Invalid number of arguments");
                } else if (!(args[1] instanceof String) && !(args[1] instanceof RawBytes)) {
                    throw new LuaError(100, "Error", "Invalid type of parameters");
                } else {
                    LuaTable table = null;
                    // The third argument is optional, but when present it must be a LuaTable.
                    // Otherwise table stays null.
                    if (args.length > 2) {
                        if (args[2] instanceof LuaTable) {
                            table = (LuaTable) args[2];
                        } else {
                            throw new LuaError(100, "Error", "Invalid type of parameters");
                        }
                    }
                    ((BrowserWidget) args[0]).loadData(args[1], table);
                }
            } else if (methodName == "evaluateJavaScript") {
                return new Object[]{((BrowserWidget) args[0]).evaluateJavaScript(args[1].toString())};
            } else if (methodName == "evaluateJavaScriptAsync") {
                ((BrowserWidget) args[0]).evaluateJavaScriptAsync(args[1].toString(), args[2]);
            } else if (methodName == "setSafeBrowsingResponse") {
                // The flag is parsed before validation, so a fourth argument that does not parse
                // as a boolean fails the check. For example, (widget, "x", 2.0, true) passes and
                // 2.0 becomes int 2.
                Object flag = args.length > 3 ? CommonUtil.parseBooleanOrNull(args[3]) : null;
                if (args == null || args.length != 4 || !(args[1] instanceof String) || !(args[2] instanceof Double) || flag == null) {
                    throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method", 11001);
                }
                ((BrowserWidget) args[0]).setSafeBrowsingResponse((String) args[1], ((Double) args[2]).intValue(), (Boolean) flag);
            }
        }
        // Reached by void operations and unmatched names.
        return null;
    }
}
