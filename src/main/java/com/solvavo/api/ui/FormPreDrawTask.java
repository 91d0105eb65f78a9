package com.solvavo.api.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Adds a widget to the form and starts its animation, unless the form is backed up.
 */
final class FormPreDrawTask implements Runnable {
	final LuaWidget widget;
	private int index;
	final Object data;
	final LuaForm form;

	FormPreDrawTask(final LuaForm form, final LuaWidget widget,
			final int index, final Object data) {
		super();
		this.form = form;
		this.widget = widget;
		this.index = index;
		this.data = data;
	}

	@Override
	public final void run() {
		if (this.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		this.form.addAt(this.widget, this.index);
		// Below SDK 11 the animation starts at once. Otherwise it waits for the first pre-draw so
		// the added view is laid out first.
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
			this.widget.setAnimationNow((LuaTable) this.data, null);
		} else {
			this.form.rootView.getViewTreeObserver()
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						private FormPreDrawTask task;
						{
							this.task = FormPreDrawTask.this;
						}

						// Fires once and removes itself. Returning false cancels that frame's
						// draw. While the form is backed up drawing goes on, and the animation
						// waits for the pre-draw after the form is restored.
						public final boolean onPreDraw() {
							if (this.task.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
								return true;
							}
							this.task.widget.setAnimationNow((LuaTable) this.task.data,
									null);
							this.task.form.rootView
									.getViewTreeObserver().removeOnPreDrawListener(this);
							return false;
						}
					});
		}
	}
}
