/*
 * Script library with one click method whose single argument is a path table. When no element
 * holds a bracket, the strings go directly to engine.scrollToOrigin. Otherwise the path is split
 * at the bracketed element, and engine.getItemPosition resolves the leading names with the parsed
 * indices. When the first result is a ContainerWidget, the trailing names are prefixed with that
 * widget and clicked through scrollToOrigin.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickPathLibrary implements Library {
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
			if (args.length == 1 && 
					args[0]!=LuaNil.nil && (args[0] instanceof LuaTable)){
				String[] path, path2;				
				Object[] luaarr, luaarr2;
				int idx = AutomationUtil.indexOfBracket(path = AutomationUtil.toStringArray(args[0]));
				if (idx == -1){
					AutomationLibrary.engine.scrollToOrigin(path);
				}
				else{
					luaarr= AutomationUtil.parseIndexedPath(path, idx);
					path = AutomationUtil.toStringArray(luaarr[0]);
					luaarr2 = AutomationLibrary.engine.getItemPosition(path, (LuaTable)luaarr[1]); 
					if (luaarr2[0] instanceof com.solvavo.api.ui.ContainerWidget) {
						path2 = AutomationUtil.toStringArray(luaarr[2]);
						Object[] widgetPath = AutomationUtil.prependArg(luaarr2[0], path2);
						// The engine sees bypassed set to true only while it handles a path that
						// starts with a widget object, not with a name.
						AutomationLibrary.engine.bypassed = true;
						AutomationLibrary.engine.scrollToOrigin(widgetPath);
						AutomationLibrary.engine.bypassed = false;
					}
				}
			}
			break;
		}
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
