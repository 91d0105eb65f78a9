/*
 * Bridges scripts and React Native. setCallback stores a script Function in a static field that
 * every instance shares, and sendResult forwards an id and a LuaTable to KonyReactNativeModule.
 * Invalid arguments to either method raise LuaError with code 101. Unknown names are only logged,
 * and execute returns null in every case.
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

/**
 * Javascript library for kony.reactNative module.
 */
public final class ReactNativeLib extends JSLibrary {
	private String TAG = "JSReactNativeLib";
  /** It is the Lua Function object of the callback registered from the React Native JS.*/
  public static Function callback = null;

  private String[] methodNames = new String[] {"setCallback", "sendResult"};

  @Override
  public final Object[] execute(String methodName, Object[] argArray) {
	  Object[] args = null;
    methodName = methodName.intern();
    KonyApplication k = KonyApplication.getKonyLoggerInstance();

    if (methodName == "setCallback") {

      args = argArray;
      
      k.log(0, TAG, "setCallback API is called ");
		
      // The instanceof test alone also rejects null. The explicit checks give an empty array or a
      // nil value the same error.
      if (args == null || args.length <= 0 || args[0] == LuaNil.nil  || args[0] == null || !(args[0]  instanceof Function)) {
    	  throw new LuaError(101, "Error",
                  "kony.reactNative.setCallback: invalid no. of arguments passed or \"callback\" argument is null or argument is not a Function type ");
      } else {
    	  // Replaces any previously registered callback for all instances.
    	  callback = (Function)args[0];
    	  
      }

    } else if (methodName == "sendResult") {
    	String key;
        Object value;
    	
        k.log(0, TAG, "sendResult API is called ");
        args = argArray;
        // Requires at least two arguments but checks only the id here. The result table is
        // validated separately below.
        if (args == null || args.length < 2 || args[0] == LuaNil.nil || args[0] == null) {
          throw new LuaError(101, "Error",
                  "kony.reactNative.sendResult :invalid no. of arguments passed or \"id\" argument is null ");
        } else {
          // The id is converted through CommonUtil and then cast, so a conversion that does not
          // produce a String throws ClassCastException.
          key = (String) CommonUtil.convertValue(args[0], 2);

          if (args[1] != LuaNil.nil && args[1] != null && (args[1] instanceof LuaTable)){
              value = args[1];
        	  KonyReactNativeModule.sendResultToReactNative(key, (LuaTable)value);
        	  
          } else { 
              throw new LuaError(101, "Error",
                      "resultData argument is null or invalid argument is passed to kony.reactNative.sendResult()");
          }
        }
      
    } else { 
        k.log(0, TAG, "no method index matching");
    }
    
    // Results reach React Native through sendResultToReactNative, not through this return value.
    return null;
  }

  
}
