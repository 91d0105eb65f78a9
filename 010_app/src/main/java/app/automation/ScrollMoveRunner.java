package app.automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ag;
import com.solvavo.api.ui.dt;
import com.solvavo.api.ui.ml;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.tx;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Replays a drag path as relative scrolls. Each gap is measured from the previous point, starting
 * at startOffset. For example, start (0,0) with points (10,0) and (20,0) and end (30,0) scrolls by
 * 10, then by 10, then by 10.
 */
final class ScrollMoveRunner implements Runnable{
	
	private LuaWidget widget;
	
	private float[] startOffset;
	
	private Vector points;
	
	private float[] endOffset;
	
	private AutomationDriver owner;
	
	ScrollMoveRunner(AutomationDriver owner, LuaWidget widget, float[] start, 
			Vector points, float[] end){
		this.owner = owner;
		this.widget = widget;
		this.startOffset = start;
		this.points = points;
		this.endOffset = end;
	}

	public final void run() {
		
		View view = (View) widget.getViewForAutomation();
		// For LuaForm the scrollable view comes from hk(), and for tx from nF().HN. Otherwise the
		// automation view itself is used.
		if(widget instanceof LuaForm){
			view =  ((dt) widget
					.getViewForAutomation()).hk();
		}else if(widget instanceof tx){
			view = ((tx) widget).nF().HN;
		}

		
		float x = startOffset[0];
		float y = startOffset[1];
		
		// Each point is a LuaTable whose list holds Doubles at index 0 and 1.
		for(int position = 0; position < points.size(); position++){
			Vector coordinates = ((LuaTable)points.get(position)).list;
			float xCoord = ((Double)coordinates.get(0)).floatValue();
			float yCoord = ((Double)coordinates.get(1)).floatValue();
			
			// The int casts drop fractions, so a gap of 12.7 scrolls by 12.
			float xGap = xCoord-x;
			float yGap = yCoord-y;
			x = xCoord;
			y = yCoord;
			
			if(view instanceof ag){
				((ag)view).rV = true;																
				((ag)view).i((int)xGap, (int)yGap);
			}
			else if(view instanceof ml){
				((ml)view).smoothScrollBy((int)xGap, 
						(int)yGap);
				
			}else if(view instanceof LayoutWrapper){
				View innerLayout = ((LayoutWrapper)view).getInnerLayout();
				if(innerLayout instanceof ag){
					((ag)innerLayout).rV = true;	
					((ag)innerLayout).i((int)xGap, (int)yGap);
				}
				else if(innerLayout instanceof ml){
					((ml)innerLayout).smoothScrollBy((int)xGap, (int)yGap);
				}				
			}
		}		
		
        // The final scroll adds end minus the last point. For example, start (0,0) and end (0,300)
        // with no points scroll 300 more. LayoutWrapper is not unwrapped for this step.
        float gapX = endOffset[0] - x;
        float gapY = endOffset[1] - y;
        if(view instanceof ag){
        	((ag)view).rV = true;	
        	((ag)view).i(
        			(int)(gapX),
        			(int)(gapY));        	
        }
        else if(view instanceof ml){
        	((ml)view).smoothScrollBy(
        			(int)(gapX),
        			(int)(gapY));
        }		
		owner.onAutomatedEventCompletion();
	}

}
