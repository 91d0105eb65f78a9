/*
 * Runnable that, for a tk map widget, taps its automation view at (0, 0) through
 * AutomationUtil.tap. Other widgets are left alone. Completion is reported either way.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.hn;
import com.solvavo.api.ui.tk;

final class ScrollToOrigin implements Runnable{

	private LuaWidget widget;
	
	private AutomationDriver owner;
	
	ScrollToOrigin(AutomationDriver owner, LuaWidget widget){
		this.owner = owner;
		this.widget = widget; 
	}
	
	public final void run() {
		if(widget instanceof tk){
			int xpos = 0;
			int ypos = 0;
			hn mapView = (hn) widget.getViewForAutomation();
			AutomationUtil.tap(mapView, xpos, ypos);
	    }
		owner.onAutomatedEventCompletion();		
	}
	
}
