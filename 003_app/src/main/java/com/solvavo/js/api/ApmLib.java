/*
 * Exposes a metrics service to script code. createInstance builds a MetricsService tied to the
 * script object handle, and execute routes each call by name to that instance, which callers pass
 * back as args[0]. Only initWithServiceDoc throws on bad input; the other two methods quietly
 * return null when their arguments do not fit.
 */
package com.solvavo.js.api;

import com.solvavo.apm.MetricsService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class ApmLib extends JSLibrary {
    private static String[] methodNames = new String[]{"initWithServiceDoc", "getMetricsService", "setClientParams"};

    public final String getNameSpace() {
        return null;
    }

    public final String[] getMethods() {
        return methodNames;
    }

    public final Object createInstance(Object[] args, long jsObject) {
        MetricsService service;
        (service = new MetricsService()).setJSObject(jsObject);
        return service;
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        // Interning lets the == checks below match the interned string literals; without it, an
        // equal but separate string would fall through every branch and return null.
        String interned = methodName.intern();
        MetricsService service;
        String method;
        if((method = interned) == "initWithServiceDoc") {
            // At least four arguments are needed because args[3] is type-checked, and the whole
            // array, not just that table, is handed to the service.
            if(args.length <= 3) {
                throw new LuaError(100, "Error", "Invalid number of arguments to initWithServiceDoc()");
            }

            if(!(args[3] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to initWithServiceDoc()");
            }

            service = (MetricsService)args[0];
            service.initWithServiceDoc(args);
        } else if(method == "getMetricsService") {
            if(args.length > 0) {
                service = (MetricsService)args[0];
                result = new Object[]{service.getMetricsService()};
            }
        } else if(method == "setClientParams" && args.length > 1 && args[1] instanceof LuaTable) {
            service = (MetricsService)args[0];
            service.setClientParams(((LuaTable)args[1]).map);
        }

        return result;
    }
}
