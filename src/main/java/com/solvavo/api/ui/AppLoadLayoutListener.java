/*
 * Runs on the form root's first layout change. It reports the pending app load duration, queues
 * the form's layout-complete handling unless the form is backed up, records profiling data in
 * debug builds, and marks the layout complete.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import app.animation.ServiceRequestLogger;

import org.json.JSONException;
import org.json.JSONObject;

final class AppLoadLayoutListener implements View.OnLayoutChangeListener {
    final LuaForm form;

    AppLoadLayoutListener(final LuaForm form) {
        this.form = form;
    }

    public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // Removing itself first means later layouts never reach this listener, so each step below
        // runs once per registration.
        view.removeOnLayoutChangeListener(this);
        // Report the application load duration once, on the first layout.
        if (com.solvavo.android.AppLoadMetrics.appLoadPending) {
            final JSONObject object = new JSONObject();
            // Elapsed milliseconds since the recorded start; a start of 1000 read at 3500 gives
            // 2500.
            final Long loadDuration = System.currentTimeMillis() - com.solvavo.android.AppLoadMetrics.appLoadStartTime;
            try {
                object.put("loaddur", loadDuration.intValue());
            }
            catch (JSONException ex) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + ex.toString());
            }
            if (ServiceRequestLogger.hasListeners()) {
                ServiceRequestLogger.logWidgetEventWithData(this.form, "AppLoad", KonyMain.getAppName(), object);
            }
            // The flag is cleared even when the JSON put failed or no listener logged it, so the
            // duration is reported at most once.
            com.solvavo.android.AppLoadMetrics.appLoadPending = false;
        }
        if (this.form.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            // onLayoutComplete runs later on the main handler, after this layout callback has
            // returned.
            KonyMain.getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    AppLoadLayoutListener.this.form.onLayoutComplete();
                }
            });
        }
        if (KonyMain.DEBUG && KonyMain.profiling && LuaForm.profiler != null) {
            LuaForm.profiler.recordLayout();
            // The view dump is skipped only when the profiler's layout count is exactly 1.
            if (LuaForm.profiler.getLayoutCount() != 1) {
                LuaForm.dumpView(this.form, this.form.rootView);
            }
        }
        this.form.setLayoutComplete(true);
    }
}
