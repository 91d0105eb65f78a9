/*
 * Applies a widget animation setup from Lua tables, using fields and helpers inherited from
 * AnimatorBase. When there is at least one frame, start reads fillMode and direction, records the
 * start, end and iteration-end callbacks, and schedules the start and end callbacks. For fill
 * modes 0 and 2 it then applies keyframe values with index 0 or 1. An empty frames array does
 * nothing.
 */
package app.animation;

import android.util.SparseArray;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class WidgetAnimationRunner extends AnimatorBase {

	public WidgetAnimationRunner(LuaWidget w){
		super();
		widget = w;
	}	

	@Override
	public final void start(final SparseArray frames, 
	boolean moveToOriginal, Object fillModes, Object animations){
			
		if(frames.size() > 0){
			int pHeight = 0;
			int pWidth = 0;
			// Both branches take the view from getWidget() and the parent's measured size, which
			// stays 0 when the parent has no view.
			if(widget.isParentTypeFlex()){
				view = widget.getWidget();
				if (widget.getParent().getWidget() != null) {
					pHeight = widget.getParent().getWidget().getMeasuredHeight();
					pWidth = widget.getParent().getWidget().getMeasuredWidth();
				}
			}else {
				view = widget.getWidget();
				if (widget.getParent().getWidget() != null) {
					pHeight = widget.getParent().getWidget().getMeasuredHeight();
					pWidth = widget.getParent().getWidget().getMeasuredWidth();
				}
			}
						
			// Table values arrive as Doubles and are truncated to int, so 2.7 becomes 2. A missing
			// key keeps the current fillMode or direction.
			if(fillModes != LuaNil.nil){	
						
						int value = 0;
						Object parametersTable = ((LuaTable)fillModes).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
						if (parametersTable != LuaNil.nil) {
						    Object _value	= CommonUtil.convertValue(parametersTable,1);
                            if(_value != null) {
                                Double doubleVal = (Double) _value;
                                value = (int) doubleVal.floatValue();
                                fillMode = value;
                            }
						}
						
						//ANIMATION DIRECTION
						LuaTable animTable = (LuaTable)fillModes;
            			parametersTable = animTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION );
            			if (parametersTable != LuaNil.nil) {                            	
                            Object _value = CommonUtil.convertValue(parametersTable, 1);
                            if(_value != null) {
                                Double doubleVal = (Double) _value;
                                value = (int) doubleVal.floatValue();
								direction = value;
                            }		
						}
            	}			

			if(animations != LuaNil.nil){
				LuaTable eventsTable = (LuaTable)animations;
    			endCallback = eventsTable.getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
    			startCallback = eventsTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
    			iterationEndCallback = eventsTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
    		}
    		
    		if(startCallback != null && startCallback != LuaNil.nil){
    			scheduleCallback(startCallback, startDelay);	
    		}
    		
    		// The end callback is due after the delay plus one duration per iteration. For
    		// example, delay 100, duration 500 and 3 iterations schedule it at 1600.
    		if(endCallback != null && endCallback != LuaNil.nil){	
    			scheduleCallback(endCallback, startDelay + animationDuration*iterationCount);
    		}
			
			if(fillMode == 0 || fillMode == 2){
				
				if(direction == 0){
					applyKeyframeValues(frames, 0, fillValueMode);
				}else if(direction == 1){
					applyKeyframeValues(frames, 1, fillValueMode);
				}
				// For directions 2 and 3, the parity of iterationCount picks the index. Direction
				// 2 uses 0 for an odd count and 1 for an even count, and direction 3 does the
				// reverse. For example, 3 iterations with direction 2 apply index 0.
				if (direction == 2) {
					if ((iterationCount % 2) != 0) {
						applyKeyframeValues(frames, 0, fillValueMode);
					}else{
						applyKeyframeValues(frames, 1, fillValueMode);
					}
				} else if (direction == 3) {
					if ((iterationCount % 2) == 0) {
						applyKeyframeValues(frames, 0, fillValueMode);
					}else{
						applyKeyframeValues(frames, 1, fillValueMode);
					}
				}
			}
			// Runs right after setup whatever the fill mode, without waiting for the scheduled
			// callbacks.
			widget.onWidgetAnimationEnd();
			widget.setWidgetParams();
		}
	}
	
}
