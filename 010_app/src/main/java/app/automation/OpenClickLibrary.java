/*
 * Script library where open calls engine.pressBack with no arguments, and click passes a String
 * first argument to engine.invokeNamedAction, ignoring any other type. Both methods end with the
 * engine's poll-interval sleep.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

public final class OpenClickLibrary implements Library {
	private static String[] methodNames = {"open", "click"};
	
	public final String[] getMethods() {
		return methodNames;
	}
	
	public final String getNameSpace() {
		return "kony.automation";
	}
	
	public final Object[] execute(int methodindex, Object[] args) {
		switch(methodindex) {
		case 0:
			AutomationLibrary.engine.pressBack();
			break;
		case 1:
			if (args[0]!=LuaNil.nil && (args[0] instanceof String))
				AutomationLibrary.engine.invokeNamedAction((String)args[0]);
			break;
		}
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
