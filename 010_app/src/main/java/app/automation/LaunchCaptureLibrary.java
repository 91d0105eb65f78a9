/*
 * Script library whose three methods each take one path table. launch passes it to
 * engine.hoverWidget; capture calls hoverWidget and then resetWidget on the same path, in that
 * order; retake passes it to engine.runAfterDelay. Calls of any other shape are skipped, and every
 * call ends with the poll-interval sleep.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class LaunchCaptureLibrary implements Library {
	private static String[] methodNames = {"launch", "capture", "retake"};
	
	public final String[] getMethods() {
		return methodNames;
	}
	
	public final String getNameSpace() {
		return "kony.automation";
	}
	
	public final Object[] execute(int methodindex, Object[] args) {
		// Converted only when the first argument is a table; the checks below skip any other call.
		String [] path = (args.length > 0 && args[0] instanceof LuaTable) ? AutomationUtil.toStringArray(args[0]) : null;
		
		switch(methodindex) {
		case 0:
			if (args.length == 1 && 
					args[0] != LuaNil.nil && (args[0] instanceof LuaTable)) {				
				AutomationLibrary.engine.hoverWidget(path);
			}
			break;
		case 1:
			if (args.length == 1 && 
					args[0] != LuaNil.nil && (args[0] instanceof LuaTable)) {
				AutomationLibrary.engine.hoverWidget(path);
				AutomationLibrary.engine.resetWidget(path);
			}	
			break;
		case 2:
			if (args.length == 1 && 
					args[0] != LuaNil.nil && (args[0] instanceof LuaTable)) {
				AutomationLibrary.engine.runAfterDelay(path);
			}
			break;
		}
		
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
