package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.AppLoadInfo;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import automation.AutomationReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot layout listener that reports first app load time and then signals layout completion.
 */
final class FormLayoutListener implements View.OnLayoutChangeListener {
    final FormController controller;

    FormLayoutListener(FormController controller) {
        this.controller = controller;
    }

    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed first so later layout passes never repeat this work.
        v.removeOnLayoutChangeListener(this);
        JSONObject appLoadParams;
        Long elapsedTimeLoaded;
        if (AppLoadInfo.firstLoadPending) {
            appLoadParams = new JSONObject();
            // Elapsed milliseconds since load start; intValue truncates values above about 24
            // days.
            elapsedTimeLoaded = Long.valueOf(System.currentTimeMillis() - AppLoadInfo.loadStartTime);
            try {
                appLoadParams.put("loaddur", elapsedTimeLoaded.intValue());
            } catch (JSONException e) {
                KonyApplication.getLogger().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
            }
            if (AutomationReporter.isActive()) {
                AutomationReporter.report(this.controller, "AppLoad", KonyMain.getN(), appLoadParams);
            }
            // Cleared even if the JSON put failed, so the load is reported at most once per
            // process.
            AppLoadInfo.firstLoadPending = false;
        }
        if (this.controller.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            // Posted so onLayoutComplete runs after this layout callback returns.
            KonyMain.getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    controller.onLayoutComplete();
                }
            });
        }
        if (KonyMain.DEBUG && KonyMain.debugSessionEnabled && FormController.debugSession != null) {
            FormController.debugSession.onFormLayout();
            // State 1 skips the extra debug pass over the root view.
            if (FormController.debugSession.getState() != 1) {
                FormController.access$2900(this.controller, this.controller.rootView);
            }
        }
        FormController.access$3000(this.controller, true);
    }
}
