/*
 * Runnable that stores widget.getTable(key) in slot 0 of the caller's result array, which needs at
 * least one element, then reports completion.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;

final class TableFieldGetter implements Runnable{
	
	private Object[] result;

	private LuaWidget widget;
	
	private AutomationDriver owner;
	
	private String key;
	
	TableFieldGetter(AutomationDriver owner, Object[] result, LuaWidget widget, String key){
		this.owner = owner;
		this.result = result;
		this.widget = widget;			
		this.key = key;
	}

	public void run() {
		result[0] = widget.getTable(key);
		owner.onAutomatedEventCompletion();		
	}
}
