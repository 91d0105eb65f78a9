/*
 * Exposes two global script functions. "alert" turns its first argument into a message table and
 * forwards it to a shared base library's "Alert". "importScripts" compiles a named script file
 * through the running JavaScript VM, logs the outcome and shows an error dialog on failure. The
 * base library is built by the first constructor call and kept in a static field for every later
 * instance.
 */
package com.solvavo.js.api;

import com.solvavo.android.ErrorDialogManager;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.BaseLibrary;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetConstants;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public final class GlobalLib extends JSLibrary {
    private static Library baseLibrary = null;

    public GlobalLib() {
        if (baseLibrary != null) {
            return;
        }
        baseLibrary = new BaseLibrary();
    }

    @Override
    public final String getNameSpace() {
        return "";
    }

    @Override
    public final Object[] execute(String str, Object[] objArr) {
        Object[] objArr2 = null;
        // Interning lets the branches compare names with == against string literals, which are
        // interned as well.
        String name = str.intern();
        if (name == "alert") {
            // No first argument, or a null one, gives an empty message. A widget contributes its
            // properties info, and any other value contributes its toString.
            String propertiesInfo = (objArr.length <= 0 || objArr[0] == null) ? "" : objArr[0] instanceof LuaWidget ? ((LuaWidget) objArr[0]).getPropertiesInfo() : objArr[0].toString();
            LuaTable luaTable = new LuaTable();
            luaTable.setTable("message", propertiesInfo);
            luaTable.setTable(WidgetConstants.ALERT_TYPE, 0.0d);
            Object[] objArr3 = {luaTable, LuaNil.nil};
            objArr2 = baseLibrary.execute("Alert", objArr3);
        } else if (name == "importScripts" && objArr.length > 0 && (objArr[0] instanceof String)) {
            String str2 = (String) objArr[0];
            // Splits on the literal "./" and keeps the second piece. For example, "./lib/util.js"
            // gives "" and "lib/util.js", and "a./b./c" gives "b". A path without "./" is used as
            // is.
            String[] split = str2.split("\\./");
            if (split.length > 1) {
                str2 = split[1];
            }
            KonyApplication.getKonyLoggerInstance().log(0, "JSGlobalLib", "Script File = ".concat(String.valueOf(str2)));
            ((KonyJavaScriptVM) KonyMain.getVM()).compileScript("require", str2, new KonyJavaScriptVM.FileCompileListener() {
                @Override
                public final void onFileCompiled(String str3, int i, KonyJSException konyJSException) {
                    StringBuilder sb = new StringBuilder("onFileCompiled(importScripts) : statusMsg=[");
                    sb.append(str3);
                    sb.append("] statusCode=[");
                    sb.append(i);
                    sb.append("] expObj=[");
                    sb.append(konyJSException);
                    sb.append("]");
                    KonyApplication.getKonyLoggerInstance().log(0, "JSGlobalLib", sb.toString());
                    // The dialog is raised only when an exception object comes back, and it
                    // receives the status code and message as well.
                    if (konyJSException != null) {
                        ErrorDialogManager.getInstance().handleError(i, str3, konyJSException);
                    }
                }
            });
        }
        // Null for every name except alert, including importScripts with a missing or non-string
        // argument.
        return objArr2;
    }
}
