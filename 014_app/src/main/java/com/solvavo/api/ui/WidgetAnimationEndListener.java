/*
 * Relays the end of an animation started by WidgetAnimCallbackTask to the form's
 * onWidgetAnimationEnd with the animated widget, and does nothing while the form is backed up.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

import support.AnimationCallback;

final class WidgetAnimationEndListener implements AnimationCallback {
	final WidgetAnimCallbackTask parentCallback;

	WidgetAnimationEndListener(final WidgetAnimCallbackTask widgetAnimCallbackTask) {
		super();
		this.parentCallback = widgetAnimCallbackTask;
	}

	@Override
    public final void onAnimationEnd() {
		if (this.parentCallback.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		// Above SDK 11 the form is told at once; at 11 or below the call is posted to the root
		// view, so it runs on the UI thread after the current message.
		if (KonyMain.mSDKVersion > 11) {
			this.parentCallback.form
					.onWidgetAnimationEnd(this.parentCallback.widget);
		} else {
			this.parentCallback.form.rootView
					.post(new Runnable() {
						private WidgetAnimationEndListener task;
						{
							this.task = WidgetAnimationEndListener.this;
						}

						@Override
                        public final void run() {
							this.task.parentCallback.form
									.onWidgetAnimationEnd(this.task.parentCallback.widget);
						}
					});
		}
	}
}
