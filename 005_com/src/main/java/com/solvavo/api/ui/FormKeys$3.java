package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Prepares a widget and schedules its animation, skipping all work once a backup has begun.
 */
final class FormKeys$3 implements Runnable {
    final LuaWidget val$widget;
    private int index;
    final Object val$animTable;
    
    final LuaForm form;
    
    FormKeys$3(LuaForm form, LuaWidget widget, int i, Object animTable) {
        this.form = form;
        val$widget = widget;
        index = i;
        val$animTable = animTable;
    }
    
    public final void run() {
    	//If backup has already been triggered and async maker is still in progress
		if(form.widgetState == LuaWidget.KONY_WIDGET_BACKUP)
			return;
    	// Must run before the animation is set; the widget is prepared first.
    	form.prepareWidgetAnimation(val$widget, index);
        // Below API 11 the animation starts immediately instead of waiting for a pre-draw pass.
        if (KonyMain.mSDKVersion < 11) {
            val$widget.setAnimationNow((LuaTable) val$animTable, null);
        } else {
            // Start the animation just before the next frame is drawn
            final ViewTreeObserver observer;
            (observer = form.rootView.getViewTreeObserver()).addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                private FormKeys$3 owner;
                
                {
                    owner = FormKeys$3.this;
                }
                
                // Returning false cancels this frame's draw; the listener removes itself so it
                // fires only once. While a backup is active it stays registered and drawing goes
                // on, and the animation waits for the pre-draw after the form is restored.
                public final boolean onPreDraw() {
                	if(owner.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP)
                		return true;
                	
                    owner.val$widget.setAnimationNow((LuaTable) owner.val$animTable, null);
                    owner.form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }
}
