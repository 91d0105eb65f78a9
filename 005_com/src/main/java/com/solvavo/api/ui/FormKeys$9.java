package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.AppLoadMetrics;

import app.animation.ServiceRequestLogger;

import org.json.JSONException;
import org.json.JSONObject;

final class FormKeys$9 implements View.OnLayoutChangeListener {
    final LuaForm form;
    
    FormKeys$9(LuaForm form) {
        this.form = form;
    }
    
    @Override
    public final void onLayoutChange(final View view, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        // Removed first so this handler runs for just one layout pass.
        view.removeOnLayoutChangeListener(this);
        // App load time is reported only once; the flag is cleared afterwards even if JSON
        // building failed.
        if (AppLoadMetrics.appLoadPending) {
            JSONObject loadInfo = new JSONObject();
            // Elapsed milliseconds since app load start, e.g. 5300 minus 2000 gives 3300.
            Long loadDur = (System.currentTimeMillis() - AppLoadMetrics.appLoadStartTime);
            try {
              loadInfo.put("loaddur", loadDur.intValue());
            }
            catch (JSONException e) {
               KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
            }  
            if (ServiceRequestLogger.hasListeners()) {
              ServiceRequestLogger.logWidgetEventWithData(form, "AppLoad", KonyMain.getAppName(), loadInfo);
            }
            AppLoadMetrics.appLoadPending = false;
        }
        // Layout completion is posted to run after this pass, and skipped while the form is being
        // backed up.
        if (form.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            KonyMain.getMainHandler().post(new Runnable() {
                private FormKeys$9 owner;
                
                {
                    owner = FormKeys$9.this;
                }
                
                @Override
                public void run() {
                    owner.form.onLayoutComplete();
                }
            });
        }
        boolean debug = KonyMain.DEBUG;
        form.setLayoutComplete(true);
    }
}
