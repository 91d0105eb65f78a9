/*
 * Runs once, after the form's root view finishes a layout pass. It reports the app load time if
 * that metric is still pending and schedules the form's onLayoutReady on the main handler unless
 * the form is backed up. In profiling debug builds it also refreshes the debug inspector, and it
 * always marks the form's layout as complete last.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.AppLoadMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import app.automation.RecordListener;

final class FormLayoutListener implements View.OnLayoutChangeListener {
	final LuaForm form;

	FormLayoutListener(final LuaForm form) {
		super();
		this.form = form;
	}

	public final void onLayoutChange(final View view, final int n,
			final int n2, final int n3, final int n4, final int n5,
			final int n6, final int n7, final int n8) {
		// Removing itself first makes the listener one-shot, so later layout passes of the same
		// view repeat none of the steps below.
		view.removeOnLayoutChangeListener((View.OnLayoutChangeListener) this);
		if (AppLoadMetrics.appLoadPending) {
			final JSONObject jsonObject = new JSONObject();
			// Elapsed milliseconds since AppLoadMetrics.appLoadStartTime, stored as an int under
			// "loaddur"; for example, a start of 10000 and a current time of 11250 give 1250.
			final Long value = System.currentTimeMillis() - AppLoadMetrics.appLoadStartTime;
			// If the put fails the error is only logged, and the object is still sent without the
			// duration.
			try {
				jsonObject.put("loaddur", value.intValue());
			} catch (JSONException ex) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(0,
								"LuaForm",
								new StringBuilder()
										.append(" loaddur json Exception ::")
										.append(ex.toString()).toString());
			}
			if (RecordListener.isActive()) {
				RecordListener.notifyWidgetWithData(this.form, "AppLoad",
						KonyMain.getAppName(), jsonObject);
			}
			// The pending flag is cleared whether or not a recorder was active, so only the first
			// layout that sees the flag set reports a load time.
			AppLoadMetrics.appLoadPending = false;
		}
		// A backed-up form gets no onLayoutReady call, yet setLayoutComplete below still runs.
		if (this.form.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
			KonyMain.getMainHandler().post(new Runnable() {
				private FormLayoutListener task;
				{
					this.task = FormLayoutListener.this;
				}

				@Override
                public final void run() {
					this.task.form.onLayoutReady();
				}
			});
		}
		if (KonyMain.DEBUG && KonyMain.profiling && LuaForm.debugInspector != null) {
			LuaForm.debugInspector.refresh();
			if (LuaForm.debugInspector.getState() != 1) {
				this.form.captureViewHierarchy(this.form.rootView);
			}
		}
		this.form.setLayoutComplete(true);
	}
}
