/*
 * Script library with one click method. When its first argument is a table, it is converted to a
 * string path and passed to engine.scrollToOrigin. Extra arguments are ignored, and each call ends
 * with a poll-interval sleep.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickTableLibrary implements Library {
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
			if (args[0] != LuaNil.nil && (args[0] instanceof LuaTable)){
				String[] objs = AutomationUtil.toStringArray(args[0]);				
				AutomationLibrary.engine.scrollToOrigin(objs);
			}
			break;
		}
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
