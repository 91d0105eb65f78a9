/*
 * Exposes APM metrics calls to script code. createInstance wraps a KonyAPMMetricsService bound to
 * its JS object, and execute validates each call's arguments before forwarding them to
 * APMCommandHandler.handle with a fixed numeric command code. Argument checks start at index 1,
 * and index 0 is passed through untouched. Failed checks throw LuaError with code 100 for too few
 * arguments and 101 for wrong types or values. Only getFlowTag and getEventTracking return a
 * value; every other call, including an unrecognised name, returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.apm.APMCommandHandler;
import com.solvavo.apm.KonyAPMMetricsService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class APMMetricsLib extends JSLibrary {

    /**
     * These are the names offered to script code through getMethods. The command code each name
     * sends is chosen separately in its branch of execute.
     */
    private static String methodNames[] = {   "setSessionId",     // 0
                                              "setUserId",        // 1
                                              "setEventConfig",   // 2
                                              "sendEvent",        // 3
                                              "setFlowTag",       // 4
                                              "clearFlowTag",     // 5
                                              "getFlowTag",    // 6
                                              "reportError",      // 7 
                                              "reportHandledException",   // 8
                                              "setEventTracking", // 9
                                              "getEventTracking", // 10
                                              "flushEvents",       // 11
                                              "sendCustomMetrics", // 12
                                              "setBatchSize"       // 13
    };


    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object createInstance(Object[] args, long jsObj) {
        // Any exception from constructing the service or binding its JS object is logged and
        // rethrown as LuaError code 103 carrying the original message.
        try{
        KonyAPMMetricsService obj = new KonyAPMMetricsService(args);
        obj.setJSObject(jsObj);
        return obj;
        }catch(Exception e){
            KonyApplication.getKonyLoggerInstance().log(0,"JSAPMMetricsLib", "Exception while creating KonyAPMMetricsService object : " + e.getMessage());
            throw new LuaError(103, "Error", e.getMessage());
        }
    }

    @Override
    public final Object[] execute(String methodName, Object[] args)
    {
        Object[] returnValue = null;
        Object obj = null;
        // Interning lets the branches below compare against string literals with ==, because
        // literals are interned. A name that matches no branch leaves returnValue null.
        methodName = methodName.intern();
        if (methodName == "setSessionId") {
            APMCommandHandler.handle(0,args);
        }       
        else if (methodName == "setUserId"){
            if(!(args.length >= 2)){
                throw new LuaError(100, "Error", "Invalid number of arguments to setUserId()");
            }
            if (!(args[1] instanceof java.lang.String)){
                throw new LuaError(101, "Error", "Invalid type of parameters to setUserId()");
            }
			
            APMCommandHandler.handle(1,args);
			
        }
        else if (methodName == "setEventConfig"){

            if(!(args.length >= 2)){
                throw new LuaError(100, "Error", "Invalid number of arguments to setEventConfig()");
            }
            if(!(args[1] instanceof java.lang.String)){
                throw new LuaError(101, "Error","Invalid type of parameters to setEventConfig()");
            }
            else if((((java.lang.String)args[1]).equalsIgnoreCase("Buffer") == false) && ((((java.lang.String)args[1]).equalsIgnoreCase("Instant") == false)))
            {
                // This throw is reached when the mode matches neither "Buffer" nor "Instant"
                // ignoring case, so "buffer" or "INSTANT" still pass.
                throw new LuaError(101, "Error", "Invalid reportingMode for setEventConfig(). Should be Buffer or Instant.");
            }
            // The two trailing numeric parameters are optional, and each is type-checked only when
            // present. A call with just the mode is therefore accepted.
            if((args.length > 2) && !(args[2] instanceof Double)){
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            }
            if((args.length > 3) && !(args[3] instanceof Double)){
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            }
            
            APMCommandHandler.handle(2,args);
        }
        else if(methodName == "sendEvent"){
            if(!(args.length >= 2)){
                throw new LuaError(100, "Error", "Invalid number of arguments to sendEvent()");
            }
            // The nil marker is tested first, so it is rejected before toString is called on it.
            // Any other value passes only if its string form is a known event type.
            if (args[1] == LuaNil.nil || (!KonyAPMMetricsService.isKnownEventType(args[1].toString()))) {
                throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
            }
            APMCommandHandler.handle(3,args);
        }
        else if (methodName == "setFlowTag"){
            if(!(args.length >= 2)){
                throw new LuaError(100, "Error", "Invalid number of arguments to setFlowTag()");
            }
            if(!(args[1] instanceof java.lang.String)){
                throw new LuaError(101, "Error", "Invalid type of parameters to setFlowTag()");
            }
            
            APMCommandHandler.handle(4,args);
        }
        else if(methodName == "clearFlowTag"){
            // There are no argument checks here; the handler receives args exactly as given.
            APMCommandHandler.handle(6,args); 
        }
        else if(methodName == "getFlowTag"){
            // The handler's result, even if null, is wrapped in a one-element array so the script
            // receives exactly one return value.
            obj = APMCommandHandler.handle(5, args);
            returnValue = new Object[1];
            returnValue[0] = obj;
        }
        else if (methodName == "reportError"){

            // Only a count of at least five arguments is enforced; their types are left to the
            // handler.
            if(!(args.length >= 5)){
                throw new LuaError(100, "Error", "Invalid number of arguments to reportError()");
            }
            
            APMCommandHandler.handle(7,args);
        }
        
        else if(methodName == "reportHandledException"){
            if(!(args.length >= 5)){
                throw new LuaError(100, "Error", "Invalid number of arguments to reportHandledException()");
            }
            
             APMCommandHandler.handle(8,args);
        }
        else if(methodName == "setEventTracking"){

            if(!(args.length >= 2)){
                throw new LuaError(100, "Error", "Invalid number of arguments to setEventTracking()");
            }
            // nil is accepted here as well as a table, whereas the other branches require a
            // concrete type.
            if (args[1] != LuaNil.nil && !(args[1] instanceof LuaTable)){
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventTracking()");
            }
            
            
            APMCommandHandler.handle(9,args);
        }
        
        else if(methodName == "getEventTracking"){
            obj = APMCommandHandler.handle(10, args);
            returnValue = new Object[1];
            returnValue[0] = obj;
        }
        else if(methodName == "flushEvents"){
        APMCommandHandler.handle(11,args);
        }
        else if (methodName == "sendCustomMetrics"){
            if(!(args.length >= 3)){
                throw new LuaError(100, "Error", "Invalid number of arguments to sendCustomMetrics()");
            }
            // Index 1 must be a String and index 2 a LuaTable; either wrong type fails with code
            // 101.
            if(!(args[1] instanceof java.lang.String) || !(args[2] instanceof LuaTable)){
                throw new LuaError(101, "Error", "Invalid type of parameters to sendCustomMetrics()");
            }
            APMCommandHandler.handle(12,args);
           
        }
        else if(methodName == "setBatchSize"){
            if(!(args.length >= 2)){
                throw new LuaError(100, "Error", "Invalid number of arguments to setBatchSize()");
            }
            // The value must be a Double. No range check is made, so zero or negative sizes reach
            // the handler.
            if(!(args[1] instanceof Double)){
                throw new LuaError(101, "Error", "Invalid type of parameters to setBatchSize()");
            }
            
            APMCommandHandler.handle(16,args); 
        }
        return returnValue;
    }
}
