/*
 * Runnable that scrolls a widget's view by a fixed 100 units in one of four directions, then
 * reports completion. The view is the widget's own view, or for a dt, hk() of its automation view.
 * An ag view, or an ag inside a LayoutWrapper, moves through i() after rV is set to true. An ml
 * view moves through smoothScrollBy. Other views are not moved.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ag;
import com.solvavo.api.ui.dt;
import com.solvavo.api.ui.ml;

final class ScrollDirectionRunner implements Runnable{
	
	private LuaWidget widget;
	
	private int direction;
	
	private AutomationDriver owner;
	
	ScrollDirectionRunner(AutomationDriver owner, LuaWidget widget, int direction){
		this.owner = owner;
		this.widget = widget;
		this.direction = direction;
	}
	
   public final void run() {
        View view = (View) widget.getWidget();
        if (view instanceof dt) {
            view =  ((dt) widget.getViewForAutomation()).hk();
        }
        
        int xGap = 0;
        // Direction 2 gives dy +100, 1 gives dy -100, 3 gives dx -100 and 4 gives dx +100. Any
        // other value leaves both at 0.
        int yGap = 0;
        if (direction == 2)
            yGap = 100;
        else if (direction == 1)
            yGap = -100;
        else if (direction == 3)
            xGap = -100;
        else if (direction == 4)
            xGap = 100;
        
        if(view instanceof ag){
            ((ag)view).rV = true;
            ((ag)view).i(xGap, 
                    yGap);
        }else if(view instanceof ml){
            ((ml)view).smoothScrollBy(xGap,
                    yGap);
        }else if (view instanceof LayoutWrapper) {
            View innerLayout = ((LayoutWrapper)view).getInnerLayout();
            if (innerLayout instanceof ag) {
                ((ag)innerLayout).rV = true;
                ((ag)innerLayout).i(xGap,
                        yGap);
            }
        }
        owner.onAutomatedEventCompletion();        
    }
}
