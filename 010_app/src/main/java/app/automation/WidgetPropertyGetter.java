/*
 * Runnable that reads one named property of a widget's automation view into result[0], then
 * reports completion. Each supported name maps to a View getter or a small calculation, boxed as
 * Boolean, Integer, Float or, for padding, a LuaTable in left, top, right, bottom order. An
 * unknown name leaves result[0] unchanged.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

final class WidgetPropertyGetter implements Runnable{
		
	private Object[] result;
		
	private String property;
	
	private LuaWidget widget;
		
	private AutomationDriver owner;
		
	WidgetPropertyGetter(AutomationDriver owner, LuaWidget widget, String property, Object[] result){
		this.owner = owner;
		this.widget  = widget; 
		this.property = property;
		this.result = result;
	}
		
	public final void run() {
				
		View view = (View) widget.getViewForAutomation();
				
		if(property.equals("isVisible")){
			result[0] = Boolean.valueOf(view.isShown());
					
		}else if(property.equals("isEnabled")){
			result[0] = Boolean.valueOf(view.isEnabled());
					
		}else if(property.equals("isOffScreen")){
					
			final int [] location = new int [2];
			view.getLocationOnScreen(location);
			final int x = location[0];
			final int y = location[1];
			final int right = x + view.getMeasuredWidth();
			final int bottom = y + view.getMeasuredHeight();
			
			// The view counts as off screen only when its box lies wholly outside the screen size
			// held by AutomationDriver. Any overlap, even touching an edge, counts as on screen.
			// For example, on a 1080-wide screen, a 200-wide view at x -250 has right -50 and is
			// off screen.
			if(right >= 0 && bottom >= 0 && x <= AutomationDriver.screenWidth && y <= AutomationDriver.screenHeight){
				result[0] = Boolean.valueOf(false);
			}else{
				result[0] = Boolean.valueOf(true);
			}
					
		}else if(property.equals("actualHeight")){
			result[0] = Integer.valueOf(view.getMeasuredHeight());
					
		}else if(property.equals("actualWidth")){
			result[0] = Integer.valueOf(view.getMeasuredWidth());
					
		}else if(property.equals("padding")){
					
			final LuaTable pad = new LuaTable();
			pad.add(view.getPaddingLeft());
			pad.add(view.getPaddingTop());
			pad.add(view.getPaddingRight());
			pad.add(view.getPaddingBottom());
			result[0] = pad;
			
		}else if(property.equals("automationId")){
			result[0] = Integer.valueOf(view.getId());
					
		}else if(property.equals("opacity")){
			result[0] = Float.valueOf(view.getAlpha());
		}
		owner.onAutomatedEventCompletion();
	}
}
