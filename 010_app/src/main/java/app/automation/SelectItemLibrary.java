/*
 * Script library with one selectItem method. Given a path table and any non-nil second value, it
 * converts the path to strings and passes both to engine.setWidgetState without converting the
 * value. Other shapes are skipped, and each call then sleeps for the poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SelectItemLibrary implements Library {
	private static String[] methodNames = {"selectItem"};
	
	public final String[] getMethods() {
		return methodNames;
	}
	
	public final String getNameSpace() {
		return "kony.automation";
	}
	
	public final Object[] execute(int methodindex, Object[] args) {
		switch(methodindex) {
		case 0:
			if (args.length == 2 &&
					args[0] != LuaNil.nil && (args[0] instanceof LuaTable) &&
					args[1] != LuaNil.nil){
				String[] objs = AutomationUtil.toStringArray(args[0]);				
				AutomationLibrary.engine.setWidgetState(objs, args[1]);
			}
			break;
		}
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
