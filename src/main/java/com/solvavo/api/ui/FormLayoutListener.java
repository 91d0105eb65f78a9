/*
 * One-shot layout listener for a form's root view. On the first layout change it removes itself,
 * reports app load time if a report is still pending, schedules the form's layout-complete step
 * and marks layout as done. The pending flag and start time are static fields on AppLoadMetrics,
 * so only the first form laid out while the flag is set sends the report.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.AppLoadMetrics;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import app.automation.AutomationEventListener;

import org.json.JSONException;
import org.json.JSONObject;

final class FormLayoutListener implements View.OnLayoutChangeListener {
    final LuaForm controller;

    FormLayoutListener(LuaForm controller) {
        this.controller = controller;
    }

    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // It is removed first so that later layout passes do none of this work again.
        v.removeOnLayoutChangeListener(this);
        JSONObject appLoadParams;
        Long elapsedTimeLoaded;
        if (AppLoadMetrics.appLoadPending) {
            appLoadParams = new JSONObject();
            // This is the number of milliseconds since app load started; for example, a start of
            // 1000 and a current time of 3500 give 2500, stored as an int under loaddur.
            elapsedTimeLoaded = Long.valueOf(System.currentTimeMillis() - AppLoadMetrics.appLoadStartTime);
            try {
                appLoadParams.put("loaddur", elapsedTimeLoaded.intValue());
            } catch (JSONException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
            }
            if (AutomationEventListener.isActive()) {
                AutomationEventListener.dispatchEventWithData(this.controller, "AppLoad", KonyMain.getAppName(), appLoadParams);
            }
            // The flag is cleared even when automation is inactive and no event was sent, so the
            // load time is never reported later.
            AppLoadMetrics.appLoadPending = false;
        }
        if (this.controller.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            // The call is posted, so onLayoutComplete runs later on the handler and not inside
            // this layout callback.
            KonyMain.getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    controller.onLayoutComplete();
                }
            });
        }
        if (KonyMain.DEBUG && KonyMain.profiling && LuaForm.profiler != null) {
            LuaForm.profiler.recordLayout();
            // The view tree is dumped for every recorded layout except the first.
            if (LuaForm.profiler.getLayoutCount() != 1) {
                LuaForm.dumpView(this.controller, this.controller.rootView);
            }
        }
        this.controller.setLayoutComplete(true);
    }
}
