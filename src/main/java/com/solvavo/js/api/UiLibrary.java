/*
 * Routes script UI calls by name. Alert and dismissAlert go to a shared AlertLib, createAnimation
 * goes to AnimationBuilder, and makeAffineTransform creates a transform object through the script
 * VM. Any other name returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.AlertLib;
import app.animation.AnimationBuilder;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public final class UiLibrary extends JSLibrary {

	/**
	 * Static, so the first constructor call creates the alert library and every later instance
	 * reuses it.
	 */
	private static Library delegate = null;
	
	public UiLibrary(){                                       
		if (delegate != null) {
			return;
		}	
		delegate = new AlertLib();		
	}
	
	public final String getNameSpace() {
		return "";
	}

	public final Object[] execute(String methodName, Object[] params) {
		Object[] retValue = null;
		String methodInterned;
		// An unrecognised name matches no case and leaves retValue null.
		switch ((methodInterned = methodName.intern())) {
			
			case "Alert":
				retValue = delegate.execute("Alert", params);
				break;
				
			case "createAnimation":
				retValue = createAnimation(params);
				break;
				
			case "makeAffineTransform":
				retValue = new Object[1];
				KonyApplication.getKonyLoggerInstance().log(1, "JSUILib", "ENTER kony.ui.makeAffineTransform");
				// Builds a new script object of the named transform class with no constructor
				// arguments and returns it as the only element.
				retValue[0] = KonyJSVM.createJSObject("kony.ui.AnimationTransform", new Object[] {});
				KonyApplication.getKonyLoggerInstance().log(1, "JSUILib", "EXIT kony.ui.makeAffineTransform");
				break;
			
			case "dismissAlert":
				retValue = delegate.execute("dismissAlert", params);
				break;
		}
		return retValue;
	}
	
	private static Object[] createAnimation(Object[] params) {
		Object[] retValue;
		KonyApplication.getKonyLoggerInstance().log(1, "JSUILib", "ENTER kony.ui.createAnimation");
		// Needs exactly one non-null argument, which must be a LuaTable describing the animation.
		if (params[0] == null || params.length!=1){
			throw new LuaError("Invalid parameters specified for widget createAnimation()", 900);
		} 
		retValue = new Object[1];
		retValue[0] = AnimationBuilder.build((LuaTable)params[0]);
	
		KonyApplication.getKonyLoggerInstance().log(1, "JSUILib", "EXIT kony.ui.createAnimation");
		return retValue;
	}
}
