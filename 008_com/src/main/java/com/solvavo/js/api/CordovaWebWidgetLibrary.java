/*
 * Exposes web-view operations to scripts under the kony.ui.CordovaWebWidget namespace, dispatching
 * each call by its position in the method name table to a WebViewWidget passed as the first
 * argument. execute decides the thread: the query, history-clearing and content operations run on
 * the caller's thread, while the first three methods are handed to KonyMain.runOnMainThread.
 * runWebOperation checks the arguments and calls the widget, and its result is stored in the
 * shared lastResult field, which execute returns.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.WebViewWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;

public final class CordovaWebWidgetLibrary implements Library {
    /**
     * The position in this array is the operationIndex that execute receives, so reordering or
     * inserting names changes which widget method each script call reaches; for example, index 6
     * is loadData.
     */
    private static String[] methodNames = {"reload", "goForward", "goBack", "canGoBack",
            "canGoForward", "clearHistory", "loadData", "evaluateJavaScript", "evaluateJavaScriptAsync"};
    /**
     * Both the direct path and the main-thread Runnable write this field, and execute returns its
     * value.
     */
    private Object[] lastResult = null;

    @Override
    public final String getNameSpace() {
        return "kony.ui.CordovaWebWidget";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(final int operationIndex, final Object[] args) {
        // Indices 3 to 8 (canGoBack through evaluateJavaScriptAsync) run on the calling thread;
        // any other index, including 0 to 2, goes through KonyMain.runOnMainThread.
        if (operationIndex == 3 || operationIndex == 4 || operationIndex == 5 ||
                operationIndex == 6 || operationIndex == 7 || operationIndex == 8) {
            lastResult = runWebOperation(operationIndex, args);
        } else
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    lastResult = runWebOperation(operationIndex, args);
                }
            });
        return lastResult;
    }

    private static Object[] runWebOperation(int operationIndex, Object[] args) {
        Object[] retObject = null;
        KonyApplication.getKonyLoggerInstance().log(0, "JSCordovaWebWidgetLib", "Executing the method index : " + operationIndex);
        // Every operation needs a widget in args[0]; with no arguments or a Lua nil widget the
        // call does nothing and returns null.
        if (args != null && args.length != 0 && (args[0] != LuaNil.nil)) {
            if (operationIndex == 0) {
                ((WebViewWidget) args[0]).reload();
            } else if (operationIndex == 1) {
                ((WebViewWidget) args[0]).navigateHistory();
            } else if (operationIndex == 2) {
                ((WebViewWidget) args[0]).goBack();
            } else if (operationIndex == 3) {
                // The two history queries and evaluateJavaScript wrap their single result in a
                // one-element array; the other branches leave retObject null.
                retObject = new Object[]{((WebViewWidget) args[0]).canGoBack()};
            } else if (operationIndex == 4) {
                retObject = new Object[]{((WebViewWidget) args[0]).canGoForward()};
            } else if (operationIndex == 5) {
                ((WebViewWidget) args[0]).clearHistory();
            } else if (operationIndex == 6) {
                // loadData needs at least the widget and the content; too few arguments raise
                // error code 101, while the wrong types below raise 100.
                if (args == null || args.length <= 1) {
                    throw new LuaError(101, "Error", "Invalid number of arguments");
                }
                // The content must be a String or a RawBytes; an optional third argument must
                // be a header table.
                if (!(args[1] instanceof String) && !(args[1] instanceof RawBytes)) {
                    throw new LuaError(100, "Error", "Invalid type of parameters");
                }
                LuaTable ltHeader = null;
                // A header table is read only when a third argument is present; otherwise null is
                // passed to loadData.
                if (args.length > 2) {
                    if (!(args[2] instanceof LuaTable)) {
                        throw new LuaError(100, "Error", "Invalid type of parameters");
                    }
                    ltHeader = (LuaTable) args[2];
                }
                ((WebViewWidget) args[0]).loadData(args[1], ltHeader);
            } else if (operationIndex == 7) {
                retObject = new Object[]{((WebViewWidget) args[0]).evaluateJavaScript(args[1].toString())};
            } else if (operationIndex == 8) {
                ((WebViewWidget) args[0]).evaluateJavaScriptAsync(args[1].toString(), args[2]);
            }else if(operationIndex == 10){
                // This branch expects exactly four arguments: a String, a Double that intValue
                // truncates (3.7 becomes 3), and a value that CommonUtil.parseBooleanOrNull turns
                // into a non-null Boolean; anything else raises error 11001.
                Object obj = CommonUtil.parseBooleanOrNull(args[3]);
                if (args == null || args.length != 4 ||
                        !(args[1] instanceof String) || !(args[2] instanceof Double) || obj == null) {
                    throw new LuaError(
                            "Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method",
                            11001);
                }
                ((WebViewWidget) args[0]).setSafeBrowsingResponse((String) args[1], ((Double) args[2]).intValue(), (Boolean) obj);
            }
            return retObject;
        }
        return null;
    }
}
