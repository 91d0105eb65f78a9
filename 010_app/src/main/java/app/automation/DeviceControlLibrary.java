/*
 * Script library that maps deviceBack to engine.runMainAction and setOrientation to
 * engine.pauseFor, with its first argument truncated to an int. That argument must be a Double or
 * the cast throws. Both methods end with the poll-interval sleep.
 */
package app.automation;

import com.solvavo.libintf.Library;

public final class DeviceControlLibrary implements Library {
	private static String[] methodNames = {"deviceBack", "setOrientation"};
	
	public final String[] getMethods() {
		return methodNames;
	}
	
	public final String getNameSpace() {
		return "kony.automation";
	}
	
	public final Object[] execute(int methodindex, Object[] args) {
		switch(methodindex) {
		case 0:
			AutomationLibrary.engine.runMainAction();
			break;
		case 1:
			AutomationLibrary.engine.pauseFor(((Double)args[0]).intValue());
		}
		
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
