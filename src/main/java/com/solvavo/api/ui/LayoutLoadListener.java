/*
 * Reacts to the first layout change of the view it watches and removes itself at once, so it runs
 * a single time. If an app-load measurement is pending, it reports the time since the load started
 * as loaddur in an AppLoad automation event when automation is active, then clears the pending
 * flag. It then posts the form's onLayoutComplete unless the form is in backup state, and marks
 * the form's layout as complete in every case.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.AppLoadMetrics;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import app.automation.AutomationEventListener;

import org.json.JSONException;
import org.json.JSONObject;

final class LayoutLoadListener implements View.OnLayoutChangeListener {

    final LuaForm form;

    LayoutLoadListener(LuaForm form) {
        this.form = form;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.removeOnLayoutChangeListener(this);

        if (AppLoadMetrics.appLoadPending) {
            JSONObject json = new JSONObject();
            // Milliseconds since the recorded start; intValue truncates the value to an int for
            // the JSON field.
            Long time = System.currentTimeMillis() - AppLoadMetrics.appLoadStartTime;
            try {
                json.put("loaddur", time.intValue());
            } catch (JSONException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
            }
            if (AutomationEventListener.isActive()) {
                AutomationEventListener.dispatchEventWithData(this.form, "AppLoad", KonyMain.getAppName(), json);
            }
            // Cleared even when automation is inactive, so later layouts do not report the load
            // time again.
            AppLoadMetrics.appLoadPending = false;
        }

        if (form.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            KonyMain.getMainHandler().post(new Runnable() {
                private LayoutLoadListener listener;

                {
                    listener = LayoutLoadListener.this;
                }

                @Override
                public final void run() {
                    listener.form.onLayoutComplete();
                }
            });
        }
        form.setLayoutComplete(true);
    }
}
