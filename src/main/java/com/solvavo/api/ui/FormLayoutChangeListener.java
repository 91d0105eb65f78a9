/*
 * Handles the form's first layout pass. It reports the app load time if that is still pending,
 * schedules the form's layout-complete handling and records profiling data in debug builds. It
 * marks the form as laid out every time it runs.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.AppLoadMetrics;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import app.automation.AutomationEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup forminternal
 * Handle form layout changes.
 */
final class FormLayoutChangeListener implements View.OnLayoutChangeListener {
	final LuaForm formController;

	FormLayoutChangeListener(LuaForm form) {
		this.formController = form;
	}

	public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Removing itself first makes the listener one-shot, so later layouts never reach it.
		view.removeOnLayoutChangeListener(this);
		JSONObject jsonobj;
		if (AppLoadMetrics.appLoadPending) {
			jsonobj = new JSONObject();
			// Elapsed milliseconds since app load started; for example, a start of 1000 and a
			// current time of 1850 gives 850.
			Long loadDuration = System.currentTimeMillis() - AppLoadMetrics.appLoadStartTime;
			try {
				jsonobj.put("loaddur", loadDuration.intValue());
			} catch (JSONException jsonexception) {
				KonyApplication
				.getKonyLoggerInstance()
				.log(0,
						"LuaForm",
						(new StringBuilder(" loaddur json Exception ::"))
				.append(jsonexception.toString())
				.toString());
			}
			if (AutomationEventListener.isActive()) {
				AutomationEventListener.dispatchEventWithData(formController, "AppLoad", KonyMain.getAppName(), jsonobj);
			}
			// Cleared so that later layouts do not report the load again.
			AppLoadMetrics.appLoadPending = false;
		}

		if (formController.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
			// Posted to the main handler, so onLayoutComplete runs after this layout callback has
			// returned.
			KonyMain.getMainHandler().post(new Runnable() {
				public final void run() {
					formController.onLayoutComplete();
				}
			});
		}

		if (KonyMain.DEBUG
				&& KonyMain.profiling
				&& LuaForm.profiler != null) {
			LuaForm.profiler.recordLayout();
			if (LuaForm.profiler.getLayoutCount() != 1) {
				// The view tree is dumped on every recorded layout except the first.
				LuaForm.dumpView(formController, formController.rootView);
			}
		}
		formController.setLayoutComplete(true);
	}
}
