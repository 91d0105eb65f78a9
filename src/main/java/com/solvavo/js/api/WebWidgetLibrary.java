/*
 * Exposes web widget operations to script under the namespace voltmx.ui.WebWidget. Most method
 * names are passed unchanged to a shared CordovaWebWidgetLibrary delegate. setSafeBrowsingResponse
 * is instead checked here and applied directly to the BrowserWidget. The delegate is static and is
 * created by the first constructor call, so all instances share it, and one instance must be
 * constructed before execute can forward any call.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

public final class WebWidgetLibrary extends JSLibrary {
    private static Library nativeLibrary;

    public  WebWidgetLibrary() {
        // Later constructions return early, so every instance keeps using the first delegate.
        if(nativeLibrary != null) return;
        nativeLibrary = new CordovaWebWidgetLibrary();
    }

    /**
     * This method returns the name of the namespace under which to call this library.
     *
     * @return name of the namespace under which to call this library.
     */
    public String getNameSpace() {
        return "voltmx.ui.WebWidget";
    }

    /**
     * This method executes the library method specified by Method_name parameter, with the arguments
     * specified in Args parameter.
     *
     * @param Method_name name of the method
     * @param Args array of arguments passed to the method
     * @return an array of returned values from the method
     */
    public Object[] execute(String Method_name, Object[] Args) {
        // Interning makes the == comparisons against string literals below match equal names, and
        // a null name throws here.
        Method_name = Method_name.intern();
        Object[] result = null;
        if (Method_name == "reload") {
            result = nativeLibrary.execute("reload", Args);
        } else if (Method_name == "goBack") {
            result = nativeLibrary.execute("goBack", Args);
        } else if (Method_name == "goForward") {
            result = nativeLibrary.execute("goForward", Args);
        } else if (Method_name == "canGoBack") {
            result = nativeLibrary.execute("canGoBack", Args);
        } else if (Method_name == "canGoForward") {
            result = nativeLibrary.execute("canGoForward", Args);
        } else if (Method_name == "clearHistory") {
            result = nativeLibrary.execute("clearHistory", Args);
        } else if (Method_name == "loadData") {
            result = nativeLibrary.execute("loadData", Args);
        } else if (Method_name == "evaluateJavaScript") {
            result = nativeLibrary.execute("evaluateJavaScript", Args);
        } else if (Method_name == "evaluateJavaScriptAsync") {
            result = nativeLibrary.execute("evaluateJavaScriptAsync", Args);
        } else if (Method_name == "setResponse") {
            result = nativeLibrary.execute("setResponse", Args);
        } else if (Method_name == "setSafeBrowsingResponse") {
            // proceed comes from the fourth argument and is null when the count isn't four or the
            // value can't be read as a boolean.
            Object proceed = (Args != null && Args.length == 4) ? CommonUtil.parseBooleanOrNull(Args[3]) : null;
            // The call needs exactly four arguments, a widget, a String, a Double and a
            // boolean-like value. For example, (widget, "u", 2.7, true) calls
            // setSafeBrowsingResponse("u", 2, true), because intValue truncates 2.7 to 2.
            if (Args != null && Args.length == 4 && Args[1] instanceof String && Args[2] instanceof Double && proceed !=null) {
                // The first argument is cast without a check, so it must be a BrowserWidget or the
                // cast throws.
                BrowserWidget browserWidget = (BrowserWidget) Args[0];
                browserWidget.setSafeBrowsingResponse((String) Args[1],((Double) Args[2]).intValue(), (Boolean) proceed);
            }else{
                // Any failed check is raised to the calling script as a LuaError.
                throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method",11001);// 11001 => Invalid Number of Arguments or Invalid Type of Arguments
            }
        }
        // Unrecognised names and setSafeBrowsingResponse return null, and every other name returns
        // whatever the delegate returned.
        return result;
    }
  
}
