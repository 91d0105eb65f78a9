/*
 * Runnable that, for a wf widget, taps its KonyWeb automation view at (scrollPosition[0],
 * scrollPosition[1]) through AutomationUtil.tap, so the array needs two elements. Other widgets
 * are skipped. Completion is reported in both cases.
 */
package app.automation;

import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.wf;

final class WebScrollTo implements Runnable{
	
	private LuaWidget widget;
	
	private AutomationDriver owner;
	
	private float[] scrollPosition;
	
	WebScrollTo(AutomationDriver owner, LuaWidget widget, float[] data){
		this.owner = owner;
		this.widget = widget;
		this.scrollPosition = data;	
	}
	
	public final void run() {
		if(widget instanceof wf){
			KonyWeb view = (KonyWeb) widget.getViewForAutomation(); 
			float pixelXPosition = scrollPosition[0];
			float pixelYPosition = scrollPosition[1];
			AutomationUtil.tap(view, pixelXPosition, pixelYPosition);
		}	
		owner.onAutomatedEventCompletion();
	}
	
}
