/*
 * Script library with one click method. A numeric first argument is truncated to an int and passed
 * to engine.delayAction, so 2.7 becomes 2, and any other type is ignored. The poll-interval sleep
 * runs either way.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

public final class ItemClickLibrary implements Library {
	private static String[] methodNames = {"click"};
	
	public final String[] getMethods() {
		return methodNames;
	}
	
	public final String getNameSpace() {
		return "kony.automation";
	}
	
	public final Object[] execute(int methodindex, Object[] args) {
		switch(methodindex) {
		case 0:
			if (args[0]!=LuaNil.nil && (args[0] instanceof Double))
				AutomationLibrary.engine.delayAction(((Double)args[0]).intValue());
			break;
		}
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
