/*
 * Runs once after the form's layout. It reports the app load time if that is still pending, and
 * posts onLayoutComplete unless the form is backed up. It then marks the layout complete.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.AppLoadMetrics;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import org.json.JSONException;
import org.json.JSONObject;

import app.ar.AutomationListener;

/**
 * Listener implementation for showing the form
 */
final class FormLoadLayoutListener implements View.OnLayoutChangeListener {

    final LuaForm form;

    FormLoadLayoutListener(LuaForm form) {
        this.form = form;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing the listener first means later layouts of this view don't run it again.
        v.removeOnLayoutChangeListener(this);
        if (AppLoadMetrics.appLoadPending) {
            JSONObject loadParams = new JSONObject();
            // Elapsed milliseconds since load began: a start of 1000 and a current time of 3500
            // give a loaddur of 2500.
            final Long loadDur = System.currentTimeMillis() - AppLoadMetrics.appLoadStartTime;
            try {
                loadParams.put("loaddur", loadDur.intValue());
            } catch (JSONException d) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + d.toString());
            }
            if (AutomationListener.isActive()) {
                AutomationListener.dispatch(form, "AppLoad", KonyMain.getAppName(), loadParams);

            }
            // The flag is cleared even when automation is inactive, so only the first layout
            // reports.
            AppLoadMetrics.appLoadPending = false;
        }
        //Show the form
        if (form.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            KonyMain.getHandler().post(new Runnable() {
                public void run() {
                    form.onLayoutComplete();
                }
            });
        }
        if (KonyMain.DEBUG && KonyMain.automationRecording && LuaForm.profiler != null) {
            LuaForm.profiler.recordLayout();
            // Every recorded layout after the first dumps the view tree.
            if (LuaForm.profiler.getLayoutCount() != 1) {
                LuaForm.dumpView(form, form.rootView);
            }
        }
        // This is set before the posted onLayoutComplete runs, and also for a backed-up form.
        form.setLayoutComplete(true);
    }
}
