/*
 * Routes kony.map calls to static MapRoutes helpers, passing the raw argument array through
 * unchanged. searchRoutes returns nothing to script, while containsLocation, decode and
 * distanceBetween each wrap their single result in a one-element array. Unrecognised names return
 * null without an exit log.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

import app.ar.MapRoutes;

public final class MapLib extends JSLibrary {
    public final String getNameSpace() {
        return "kony.map";
    }
    public static boolean initialized = false;
    public final Object[] execute(String methodName, Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " ENTER kony.map." + methodName);
        Object[] result = null;
        String method;
        // methodName is interned so these == comparisons against string literals match by
        // identity, which means a caller passing an equal but non-interned string still reaches
        // the right branch.
        if((method = methodName.intern()) == "searchRoutes") {
            MapRoutes.searchRoutes(args);
            KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT kony.map." + methodName);
        } else if(method == "containsLocation") {
            result = new Object[]{MapRoutes.containsLocation(args)};
            KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT kony.map." + methodName);
        } else if(method == "decode") {
            result = new Object[]{MapRoutes.decode(args)};
            KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT kony.map." + methodName);
        } else if(method == "distanceBetween") {
            result = new Object[]{MapRoutes.distanceBetween(args)};
            KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT kony.map." + methodName);
        }

        return result;
    }
}
