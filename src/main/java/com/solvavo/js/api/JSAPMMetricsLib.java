/*
 * Exposes APM metrics calls to scripts as a library. The index of a name in methodNames is the
 * index that execute receives. execute checks the argument count and types for most calls, throws
 * LuaError when they fail, and forwards the raw params to APMCommandHandler with a command code.
 * Only getFlowTag and getEventTracking return a value. createInstance builds a
 * KonyAPMMetricsService from the constructor params and attaches the JS object handle to it.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.apm.APMCommandHandler;
import com.solvavo.apm.KonyAPMMetricsService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class JSAPMMetricsLib extends JSLibrary {
    /**
     * Array position is the dispatch key, so reordering or inserting entries changes which case in
     * execute handles each name.
     */
    private static String[] methodNames = {
            // 0
            "setSessionId",
            // 1
            "setUserId",
            // 2
            "setEventConfig",
            // 3
            "sendEvent",
            // 4
            "setFlowTag",
            // 5
            "clearFlowTag",
            // 6
            "getFlowTag",
            // 7
            "reportError",
            // 8
            "reportHandledException",
            // 9
            "setEventTracking",
            // 10
            "getEventTracking",
            // 11
            "flushEvents",
            // 12
            "sendCustomMetrics",
            // 13
            "setBatchSize"
            
    };

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    /**
     * Any exception from the service constructor is logged and rethrown as LuaError 103, so the
     * script sees a script error instead of a Java exception.
     */
    @Override
    public final Object createInstance(Object[] params, long jsobject){
        try {
            KonyAPMMetricsService instance = new KonyAPMMetricsService(params);
            instance.setJSObject(jsobject);
            return instance;
        } 
        catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, "JSAPMMetricsLib", "Exception while creating KonyAPMMetricsService object : "+e.getMessage());
            throw new LuaError(103, "Error", e.getMessage());
        }
    }

    /**
     * result stays null for every index except 6 and 10, which wrap the handler's return value in
     * a one-element array. An index outside 0 to 13 matches no case and returns null without
     * calling the handler.
     */
    @Override
    public final Object[] execute(int index, Object[] params) {
        Object[] result = null;
        Object res = null;

        switch (index) {
        // setSessionId
        case 0: {            
            APMCommandHandler.handle(0, params);
        }
            break;
        // setUserId        
        case 1:
        {
            // Error code 100 marks too few arguments, and 101 marks a wrong type or value. Checks
            // start at params[1], and params[0] is never inspected in execute.
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setUserId()");
            } else if (!(params[1] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setUserId()");
            } 

            APMCommandHandler.handle(1, params); 
        }
        break;
        case 2:
        {
            // validate the arguments
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setEventConfig()");
            } else if (!(params[1] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            } 
            
            else if(!(((String) params[1]).equalsIgnoreCase("Buffer") || ((String) params[1]).equalsIgnoreCase("Instant"))){
                throw new LuaError(101, "Error", "Invalid reportingMode for setEventConfig(). Should be Buffer or Instant.");
            }
            
            else if ((params.length > 2) && !(params[2] instanceof Double)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            } else if ((params.length > 3) && !(params[3] instanceof Double)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            }                       

            APMCommandHandler.handle(2, params);   
        }
        break;

        case 3:
        {
            // validate the arguments
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to sendEvent()");
            } else if (params[1] == LuaNil.nil || !(KonyAPMMetricsService.isKnownEventType(params[1].toString()))) {
                throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
            } 

            APMCommandHandler.handle(3, params); 
            
        }
        break;

        case 4:
        {
            // validate the arguments
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setFlowTag()");
            } else if (!(params[1] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setFlowTag()");
            } 

            APMCommandHandler.handle(4, params);            
        }
        break;

        case 5:
        {
            // clearFlowTag forwards command 6 while getFlowTag at index 6 forwards command 5, so
            // these codes are swapped relative to the method indices.
            APMCommandHandler.handle(6, params);            
        }
        break;
            
        // getFlowTag
        case 6: {
            res = APMCommandHandler.handle(5, params);
            result = new Object[] { res };
        }
            break;
        // reportError
        case 7:
        {
            // validate the arguments
            if (params.length < 5) {
                throw new LuaError(100, "Error", "Invalid number of arguments to reportError()");
            } 

            APMCommandHandler.handle(7, params);
            
        }
        break;
        // reportHandledException       
        case 8:
        {
            // validate the arguments
            if (params.length < 5) {
                throw new LuaError(100, "Error", "Invalid number of arguments to reportHandledException()");
            } 
            APMCommandHandler.handle(8, params);
        }
        break;

        case 9:
        {
            // validate the arguments
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setEventTracking()");
            }  

            // params[1] can be nil otherwise it should be a table type
            else if ((params[1] != LuaNil.nil) && !(params[1] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventTracking()");
            }
            APMCommandHandler.handle(9, params);
        }
        break;
            
            // getEventTracking
        case 10: {
            result = new Object[] { APMCommandHandler.handle(10, params) };
        }
        break;
            
        // flushEvents
        case 11: {
            APMCommandHandler.handle(11, params);      
        }
        break;
        // sendCustomMetrics
        case 12:
        {
            // validate the arguments
            if (params.length < 3) {
                throw new LuaError(100, "Error", "Invalid number of arguments to sendCustomMetrics()");
            } 
            else if (!(params[1] instanceof String) || !(params[2] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to sendCustomMetrics()");
            }
            
            APMCommandHandler.handle(12, params);
            
        }
        break;

        // setBatchSize        
        case 13: {
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setBatchSize()");
            } 
            else if (!(params[1] instanceof Double)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setBatchSize()");
            }

            // setBatchSize forwards command 16, not its method index 13.
            APMCommandHandler.handle(16, params);
        }
        break;
        }
        return result;
    }
}
