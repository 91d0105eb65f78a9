/*
 * Fires on the form's first layout change. It removes itself and reports the app load time if that
 * report is still pending. Unless the form is backed up, it schedules the form's layout-complete
 * handling on KonyMain's handler, and it always marks the form's layout as done.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import app.animation.ServiceRequestLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the form's layout change:
 * 1. reports the app load duration once,
 * 2. schedules the form's load handling.
 * */
final class FormLoadListener implements View.OnLayoutChangeListener {
    
    final LuaForm outer;
    
    FormLoadListener(LuaForm form) {
        this.outer = form;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top,
                        int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {

        // Removing the listener first keeps later layout passes from reporting or scheduling
        // again.
        v.removeOnLayoutChangeListener(this);
        
        if(com.solvavo.android.AppLoadMetrics.appLoadPending){
             JSONObject attr = new JSONObject();
             // Elapsed milliseconds since the recorded app start; for example, a start 1500 ms
             // earlier gives loaddur 1500, sent as an int.
             Long loadDuration = System.currentTimeMillis() - com.solvavo.android.AppLoadMetrics.appLoadStartTime;
             try {
                 attr.put("loaddur", loadDuration.intValue());
             } catch (JSONException e) {
                 KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
             }
         
             if(ServiceRequestLogger.hasListeners()){
                 ServiceRequestLogger.logWidgetEventWithData(outer, "AppLoad", KonyMain.getAppName(), attr);
             }
             // The flag is cleared even when no listener takes the event, so later forms skip the
             // report.
             com.solvavo.android.AppLoadMetrics.appLoadPending = false;
        }
        
        if(this.outer.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            KonyMain.getHandler().post(new Runnable() {
                private FormLoadListener listener;
                {
                    this.listener = FormLoadListener.this;
                }
                public final void run() {
                    listener.outer.onLayoutComplete();
                }
            });
        }
        
        if(KonyMain.DEBUG && KonyMain.profiling) {
            if(LuaForm.profiler != null) {
                LuaForm.profiler.recordLayout();
                // In debug profiling, the view tree is dumped on every recorded layout except the
                // first.
                if(LuaForm.profiler.getLayoutCount() != 1) {
                    LuaForm.dumpView(this.outer, this.outer.rootView);
                }
            }
        }

        this.outer.setLayoutComplete(true);

    }
}
