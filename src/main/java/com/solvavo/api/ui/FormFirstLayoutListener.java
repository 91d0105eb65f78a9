/*
 * Handles the first layout of a form's view. It removes itself, reports the app load duration once
 * per app start, posts onLayoutComplete unless the form is in backup, records profiling data in
 * debug builds, and finally marks the form's layout as complete. The shared AppLoadMetrics fields
 * tie it to app start: appLoadStartTime is the starting point for the measurement, and
 * appLoadPending allows the report only once.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.AppLoadMetrics;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import automation.AutomationListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot listener for the form's first layout. It reports app load time and then signals that
 * layout is complete.
 */
final class FormFirstLayoutListener implements View.OnLayoutChangeListener {
    final LuaForm outer;

    FormFirstLayoutListener(LuaForm form) {
        this.outer = form;
    }

    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed first so that later layout passes do not repeat the reporting or the completion
        // work.
        view.removeOnLayoutChangeListener(this);
        JSONObject data;
        Long loadDuration;
        // Only the first form laid out after app start reports a load time, and the flag is then
        // cleared for good.
        if(AppLoadMetrics.appLoadPending) {
            data = new JSONObject();
            // For example, a start at 1000 ms and a first layout at 3500 ms give a loaddur of
            // 2500.
            loadDuration = Long.valueOf(System.currentTimeMillis() - AppLoadMetrics.appLoadStartTime);

            try {
                // The elapsed milliseconds are narrowed to int, which is enough for any realistic
                // load time.
                data.put("loaddur", loadDuration.intValue());
            } catch (JSONException e) {
                // A failed put is only logged; the event can still be sent without loaddur, and
                // the flag is still cleared.
                KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
            }

            if(AutomationListener.isActive()) {
                // The event is sent only while automation is active, but the pending flag is
                // cleared either way, so a load time is never reported later.
                AutomationListener.dispatchWidgetEventWithData(this.outer, "AppLoad", KonyMain.getAppName(), data);
            }

            AppLoadMetrics.appLoadPending = false;
        }

        // In backup the posted completion is skipped, but setLayoutComplete(true) below still
        // runs.
        if(this.outer.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            // Completion is posted rather than called directly, so it runs after the current
            // layout pass finishes.
            KonyMain.getMainHandler().post(new Runnable() {
                private FormFirstLayoutListener parent;

                {
                    this.parent = FormFirstLayoutListener.this;
                }

                @Override
                public final void run() {
                    this.parent.outer.onLayoutComplete();
                }
            });
        }

        if(KonyMain.DEBUG && KonyMain.profiling && LuaForm.profiler != null) {
            LuaForm.profiler.recordLayout();
            // The view tree is dumped on every recorded layout except the first.
            if(LuaForm.profiler.getLayoutCount() != 1) {
                LuaForm.dumpView(this.outer, this.outer.rootView);
            }
        }

        // Set synchronously at the end, so the flag is already true when the posted
        // onLayoutComplete runs.
        this.outer.setLayoutComplete(true);
    }

}
