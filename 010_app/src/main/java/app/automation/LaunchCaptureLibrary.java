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
		// Runs before any check, so a call with no arguments throws
		// ArrayIndexOutOfBoundsException.
		String [] path = AutomationUtil.toStringArray(args[0]);
		
		switch(methodindex) {
		case 0:
			if (args.length == 1 && 
					args[0] != LuaNil.nil && (args[0] instanceof LuaTable)) {				
				AutomationLibrary.engine.hoverWidget(path);
			}
			break;
		// capture calls hoverWidget and then resetWidget; this order is kept.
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
