/*
 * Runnable that calls lI() on the widget when it is an ow and otherwise does nothing, then reports
 * completion to the owner.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ow;

final class ViewLifecycleStop implements Runnable{
	
	private AutomationDriver owner;
	
	private LuaWidget widget;
	
	ViewLifecycleStop(AutomationDriver owner, LuaWidget widget){
		this.owner = owner;
		this.widget = widget;
	}
	
	public final void run() {
		if(widget instanceof ow){
			ow view = (ow) widget;
			view.lI();
		}
		owner.onAutomatedEventCompletion();		
	}	
}
