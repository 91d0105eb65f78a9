/*
 * Serves the UI calls in the empty namespace: building an animation from a table, creating a
 * transform object in the script VM, and showing or dismissing alerts. Alert calls are forwarded
 * to a single AlertLib delegate shared by all instances. execute dispatches on the interned method
 * name and returns the result array, or null for an unknown name.
 */
package com.solvavo.js.api;

import app.animation.AnimationBuilder;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.AlertLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public final class UILib extends JSLibrary{
	private static Library libraryDelegate= null;
	
	/**
	 * The first construction creates the shared delegate, and every later instance reuses it.
	 */
	public UILib(){
		
		if(libraryDelegate!=null){
			return;
		}else{
			libraryDelegate = new AlertLib();
		}
	}
	@Override
	public final String getNameSpace() {
		return "";
	}

	@Override
	public final String[] getMethods() {
		return new String[] {"createAnimation", "makeAffineTransform", "Alert", "dismissAlert"};
	}

	@Override
	public final Object[] execute(String name, Object[] params) {
		Object[] retVal = null;
		String methodName = name.intern();
		if(methodName == "createAnimation"){
			KonyApplication.getKonyLoggerInstance().log(1,"JSUILib","ENTER kony.ui.createAnimation");
			// Exactly one argument, a non-null table, is accepted; anything else raises error 900.
			if (params[0] == null || params.length != 1) {
				throw new LuaError("Invalid parameters specified for widget createAnimation()", 900);
			}
			retVal = new Object[] { AnimationBuilder.build((LuaTable)params[0]) };
			KonyApplication.getKonyLoggerInstance().log(1,"JSUILib","EXIT kony.ui.createAnimation");
		}else if(methodName == "makeAffineTransform"){
			retVal = new Object[1];
			KonyApplication.getKonyLoggerInstance().log(1,"JSUILib","ENTER kony.ui.makeAffineTransform");
			// The VM builds the script object with an empty argument list and returns it as the
			// single result.
			retVal[0] = KonyJSVM.createJSObject("voltmx.ui.AnimationTransform" , new Object[]{});
			KonyApplication.getKonyLoggerInstance().log(1,"JSUILib","EXIT kony.ui.makeAffineTransform");
		}else if(methodName == "Alert"){
			retVal = libraryDelegate.execute("Alert",params);
		}else if(methodName == "dismissAlert"){
			retVal = libraryDelegate.execute("dismissAlert",params);
		}
		return retVal;
	}
}
