/*
 * Script library with one selectDate method that takes a widget path table and a day, month, year
 * table. The three numbers are truncated to ints and passed to engine.setWidgetColor in the order
 * month, day, year. A plain path goes there directly. A bracketed path is first resolved through
 * getItemPosition and, when that yields a ContainerWidget, rooted at it, with bypassed true only
 * for that call.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class SelectDateLibrary implements Library {
	private static String[] methodNames = {"selectDate"};
	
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
					args[0]!=LuaNil.nil && (args[0] instanceof LuaTable) && 
					args[1]!=LuaNil.nil && (args[1] instanceof LuaTable)){
				String[] path, path2;				
				Object[] luaarr, luaarr2;
				int idx = AutomationUtil.indexOfBracket(path = AutomationUtil.toStringArray(args[0]));
				int day=-1, month=-1, year=-1;
				Vector v = ((LuaTable)args[1]).list;
				
				// A date table without exactly three entries leaves day, month and year at -1, and
				// the engine call still goes ahead with those values.
				if (v.size() == 3){
					day = ((Double)v.get(0)).intValue();
					month = ( ((Double)v.get(1)).intValue());
					year = ((Double)v.get(2)).intValue();
				}

				if (idx == -1){
					AutomationLibrary.engine.setWidgetColor(path, month, day, year);
				}
				else{
					luaarr= AutomationUtil.parseIndexedPath(path, idx);
					path = AutomationUtil.toStringArray(luaarr[0]);
					luaarr2 = AutomationLibrary.engine.getItemPosition(path, (LuaTable) luaarr[1]); 
					// When the indexed item does not resolve to a ContainerWidget widget, nothing is set.
					if (luaarr2[0] instanceof com.solvavo.api.ui.ContainerWidget) {
						path2 = AutomationUtil.toStringArray(luaarr[2]);
						Object[] widgetPath = AutomationUtil.prependArg(luaarr2[0], path2);
						AutomationLibrary.engine.bypassed = true;
						AutomationLibrary.engine.setWidgetColor(widgetPath, month, day, year);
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
